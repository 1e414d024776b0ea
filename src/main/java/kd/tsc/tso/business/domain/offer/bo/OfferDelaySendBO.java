/*
 * Holds the new latest send time and the reason entered when sending an Offer is put off. It is a
 * plain holder, and nothing here checks the new time against the old one.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.util.Date;

/**
 * 延迟发送时填写的新最晚发送时间和原因
 */
public class OfferDelaySendBO {

    private Date lastSendTime;
    private String delaySendDesc;

    public Date getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public String getDelaySendDesc() {
        return delaySendDesc;
    }

    public void setDelaySendDesc(String delaySendDesc) {
        this.delaySendDesc = delaySendDesc;
    }
}
