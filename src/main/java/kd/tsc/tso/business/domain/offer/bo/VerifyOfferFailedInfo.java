/*
 * Describes why one Offer failed a batch check: its id and bill number, and an error code with its
 * message. Instances are collected in the failure list of OfferVerifyResult.
 */
package kd.tsc.tso.business.domain.offer.bo;

import kd.tsc.tso.common.enums.offer.OfferErrorEnum;

/**
 * 单条Offer校验失败的信息
 */
public class VerifyOfferFailedInfo {

    private Long offerId;
    private String billNo;
    private String failedReason;
    private String failedMsg;

    /**
     * Leaves every field null so they can be filled through the setters.
     */
    public VerifyOfferFailedInfo() {
    }

    /**
     * Code and message are copied out of the error enum as strings when the object is built, and a
     * null error throws NullPointerException.
     */
    public VerifyOfferFailedInfo(Long offerId, String billNo, OfferErrorEnum error) {
        this.offerId = offerId;
        this.billNo = billNo;
        this.failedReason = error.getCode();
        this.failedMsg = error.getMsg();
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }
}
