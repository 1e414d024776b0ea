/*
 * Maps Offer Letter validity to the ids of its status base-data records. getCode returns a boxed
 * Long, so compare codes with equals, not ==.
 */
package kd.tsc.tso.common.enums.offer.status;

/**
 * Offer Letter数据状态，编码即基础资料tso_offerletterdatastatus的id
 */
public enum OfferLetterDataStatus {

    VALID(1050010L),
    INVALID(1050020L);

    private final Long code;

    OfferLetterDataStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
