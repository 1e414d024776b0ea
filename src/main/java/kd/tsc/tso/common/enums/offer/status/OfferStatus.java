/*
 * Maps offer lifecycle states to base-data record ids and resolves an id back to its state.
 */
package kd.tsc.tso.common.enums.offer.status;

/**
 * Offer状态，编码即基础资料tso_offerstatus的id
 */
public enum OfferStatus {

    PRE_APPLY(1010010L),
    APPLYING(1010020L),
    APPLY_PASS(1010030L),
    ALR_DISCARD(1010040L),
    APPLY_TERM(1010050L);

    private final Long code;

    OfferStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }

    public static OfferStatus getByCode(long code) {
        for (OfferStatus value : values()) {
            // Because the argument is a primitive long, the boxed field is unboxed and compared by
            // value. An id that matches no constant returns null.
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
