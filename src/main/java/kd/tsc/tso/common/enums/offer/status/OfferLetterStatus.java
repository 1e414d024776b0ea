/*
 * Maps Offer Letter progress (to be generated, to be sent, sent) to base-data record ids, returned
 * as boxed Long values.
 */
package kd.tsc.tso.common.enums.offer.status;

/**
 * Offer Letter状态，编码即基础资料tso_offerletterstatus的id
 */
public enum OfferLetterStatus {

    PRE_GENERATE(1020010L),
    PRE_SEND(1020020L),
    ALR_SEND(1020030L);

    private final Long code;

    OfferLetterStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
