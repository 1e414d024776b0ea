/*
 * Maps approval bill states to their single-character billstatus codes. NULL stands for a code
 * that is a single space.
 */
package kd.tsc.tso.common.enums.offer.status;

/**
 * 审批单据状态，即单据的billstatus
 */
public enum OfferAuditStatus {

    NULL(" "),
    TEMP_SAVE("A"),
    WAIT_AUDIT("B"),
    ALR_AUDIT("C"),
    WAIT_RESUBMIT("D"),
    AUDIT_NOT_PASS("E"),
    ALR_ABANDON("F");

    private final String code;

    OfferAuditStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
