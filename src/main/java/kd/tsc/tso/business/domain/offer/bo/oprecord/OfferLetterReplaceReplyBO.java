/*
 * Holds the reply a user records on behalf of a candidate: the result, the actual reply date and,
 * for a rejection, a reason record and extra text.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 代候选人回复的结果：1接受，2拒绝
 */
public class OfferLetterReplaceReplyBO {

    /**
     * The result is a string code, so compare it with string equality and not as a number.
     */
    private String replyResult;
    private Date realReplyDate;
    /**
     * Only meaningful for a rejection, and nothing here clears it when the result is accept.
     */
    private DynamicObject rejectReason;
    /**
     * Free text given alongside the reject reason.
     */
    private String otherReasonDesc;

    public String getReplyResult() {
        return replyResult;
    }

    public void setReplyResult(String replyResult) {
        this.replyResult = replyResult;
    }

    public Date getRealReplyDate() {
        return realReplyDate;
    }

    public void setRealReplyDate(Date realReplyDate) {
        this.realReplyDate = realReplyDate;
    }

    public DynamicObject getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(DynamicObject rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getOtherReasonDesc() {
        return otherReasonDesc;
    }

    public void setOtherReasonDesc(String otherReasonDesc) {
        this.otherReasonDesc = otherReasonDesc;
    }
}
