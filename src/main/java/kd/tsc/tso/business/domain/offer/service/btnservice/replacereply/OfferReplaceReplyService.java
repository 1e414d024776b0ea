/*
 * Implements replying for a candidate: verifyOffer passes Offers whose letter has been sent and is
 * waiting for a reply, and replaceReply writes the reply result, date and reasons to those letters
 * and sets the matching reply status.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.replacereply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * 代候选人回复：已发送且待回复的Offer Letter记下回复结果
 */
public class OfferReplaceReplyService extends AbstractOfferBtnService {

    /** 回复结果：拒绝 */
    public static final String REPLY_REJECT = "2";

    private static final OfferReplaceReplyService INSTANCE = new OfferReplaceReplyService();

    public static OfferReplaceReplyService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // A timed-out letter fails here, unlike delay reply, which accepts it.
        return verifyLetter(offer, letter -> OfferLetterServiceHelper.statusOf(letter, "letterstatus") == OfferLetterStatus.ALR_SEND.getCode()
            && OfferLetterServiceHelper.statusOf(letter, "replystatus") == OfferLetterReplyStatus.WAIT_REPLY.getCode(),
            OfferErrorEnum.REPLACEREPLY_ERR_001);
    }

    /**
     * 记下回复结果、实际回复日期和拒绝原因，回复状态改为已接受或已拒绝
     */
    public boolean replaceReply(List<Long> passIds, OfferLetterReplaceReplyBO replyBO) {
        // Worked out once for all letters: result "2" gives ALR_REJECT, any other value such as
        // "1" gives ALR_ACCEPT.
        OfferLetterReplyStatus replyStatus = REPLY_REJECT.equals(replyBO.getReplyResult())
            ? OfferLetterReplyStatus.ALR_REJECT : OfferLetterReplyStatus.ALR_ACCEPT;
        // Returns true only when at least one passed Offer still has a letter.
        return updateLetters(passIds, letter -> {
            letter.set("replyresult", replyBO.getReplyResult());
            letter.set("realreplydate", replyBO.getRealReplyDate());
            // The reject reason fields are copied as given even for an accepted reply.
            letter.set("rejectreason", replyBO.getRejectReason());
            letter.set("otherreasondesc", replyBO.getOtherReasonDesc());
            OfferLetterServiceHelper.setStatus(letter, "replystatus", replyStatus.getCode());
        });
    }
}
