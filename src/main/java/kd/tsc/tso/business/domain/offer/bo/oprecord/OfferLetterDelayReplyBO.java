/*
 * Holds the new latest reply time and the reason entered when the reply deadline of an Offer
 * Letter is extended. It is a plain holder with no checks.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.util.Date;

/**
 * 延期回复时填写的新最晚回复时间和原因
 */
public class OfferLetterDelayReplyBO {

    /**
     * Nothing here compares it with the old deadline.
     */
    private Date lastReplyTime;
    private String delayReplyDesc;

    public Date getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(Date lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getDelayReplyDesc() {
        return delayReplyDesc;
    }

    public void setDelayReplyDesc(String delayReplyDesc) {
        this.delayReplyDesc = delayReplyDesc;
    }
}
