/*
 * Computes the earliest date the delay-send dialog allows for a new latest send time.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 延迟发送弹窗
 */
public class OfferDelaySendPageService {

    private static final OfferDelaySendPageService INSTANCE = new OfferDelaySendPageService();

    public static OfferDelaySendPageService getInstance() {
        return INSTANCE;
    }

    /**
     * 新最晚发送时间的最早可选日期：原最晚发送时间和当前时间中较晚的一天的次日
     */
    public Date getMinDateForDelaySend(Date lastSendTime) {
        Date now = HRDateTimeUtils.getNowDateTime();
        // A past lastSendTime gives the day after now; otherwise the result is the day after
        // lastSendTime.
        return HRDateTimeUtils.getNextDay(now.after(lastSendTime) ? now : lastSendTime);
    }
}
