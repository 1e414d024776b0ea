/*
 * Maps Offer Letter reply states (waiting, accepted, rejected, timed out) to base-data record ids.
 * The codes are boxed Long, so compare them with equals.
 */
package kd.tsc.tso.common.enums.offer.status;

/**
 * Offer Letter回复状态，编码即基础资料tso_offerreplystatus的id
 */
public enum OfferLetterReplyStatus {

    WAIT_REPLY(1040010L),
    ALR_ACCEPT(1040020L),
    ALR_REJECT(1040030L),
    ALR_OUT_TIME(1040040L);

    private final Long code;

    OfferLetterReplyStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
