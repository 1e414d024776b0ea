/*
 * Implements the delay-reply button: verifyOffer passes Offers whose letter has been sent and is
 * waiting for a reply or timed out, and delayReply writes the new latest reply time and note to
 * those letters through updateLetters.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delayreply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * 延期回复：已发送且待回复或已超时的Offer Letter可以延长最晚回复时间
 */
public class OfferDelayReplyService extends AbstractOfferBtnService {

    private static final OfferDelayReplyService INSTANCE = new OfferDelayReplyService();

    public static OfferDelayReplyService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        return verifyLetter(offer, letter -> {
            long replyStatus = OfferLetterServiceHelper.statusOf(letter, "replystatus");
            // Both conditions must hold, so a letter still waiting to be sent fails even with a
            // waiting reply status.
            return OfferLetterServiceHelper.statusOf(letter, "letterstatus") == OfferLetterStatus.ALR_SEND.getCode()
                && (replyStatus == OfferLetterReplyStatus.WAIT_REPLY.getCode() || replyStatus == OfferLetterReplyStatus.ALR_OUT_TIME.getCode());
        }, OfferErrorEnum.DELAYREPLY_ERR_001);
    }

    /**
     * 将Offer Letter的最晚回复时间改为新时间，已超时的重新待回复
     */
    public boolean delayReply(List<Long> passIds, OfferLetterDelayReplyBO delayReplyBO) {
        // A null request returns false without loading anything; otherwise the result is that of
        // updateLetters, true only if some letter changed.
        return delayReplyBO != null && updateLetters(passIds, letter -> {
            letter.set("lastreplytime", delayReplyBO.getLastReplyTime());
            letter.set("delayreplydesc", delayReplyBO.getDelayReplyDesc());
            // Reset for every letter, so a timed-out letter becomes waiting again and a waiting
            // one stays waiting.
            OfferLetterServiceHelper.setStatus(letter, "replystatus", OfferLetterReplyStatus.WAIT_REPLY.getCode());
        });
    }
}
