/*
 * Implements the delay-send button: verifyOffer passes only Offers whose letter is waiting to be
 * sent, and delaySend writes the new latest send time and reason to those letters through
 * updateLetters.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delaysend;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * 延迟发送Offer Letter：只有待发送的Offer Letter可以延迟
 */
public class OfferDelaySendService extends AbstractOfferBtnService {

    private static final OfferDelaySendService INSTANCE = new OfferDelaySendService();

    public static OfferDelaySendService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // Any status other than PRE_SEND, including already sent, fails with DELAYSEND_ERR_001; a
        // missing letter fails with LETTER_NOT_EXIST.
        return verifyLetter(offer, letter -> OfferLetterServiceHelper.statusOf(letter, "letterstatus")
            == OfferLetterStatus.PRE_SEND.getCode(), OfferErrorEnum.DELAYSEND_ERR_001);
    }

    /**
     * 将Offer Letter的最晚发送时间改为新时间，记下原因
     */
    public boolean delaySend(List<Long> passIds, OfferDelaySendBO delaySendBO, String operateName) {
        // A null request returns false without loading; the letter statuses are left unchanged.
        return delaySendBO != null && updateLetters(passIds, letter -> {
            letter.set("lastsendtime", delaySendBO.getLastSendTime());
            letter.set("delaysenddesc", delaySendBO.getDelaySendDesc());
        });
    }
}
