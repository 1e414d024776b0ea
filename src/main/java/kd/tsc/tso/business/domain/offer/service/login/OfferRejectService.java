/*
 * Records a candidate's rejection from the reject page. A reason must be chosen, and the Offer
 * Letter named by the page's letterid parameter must be sent and still waiting for a reply. The
 * letter then gets the reject reply result, the current time as its real reply date, the reason
 * and the rejected reply status. It is saved in one update call and returned.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.OfferReplaceReplyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferLoginMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * 候选人拒绝Offer：已发送且待回复的Offer Letter记下拒绝原因和回复日期，回复状态改为已拒绝
 */
public class OfferRejectService {

    public enum Singleton {
        INSTANCE;

        private final OfferRejectService instance = new OfferRejectService();

        public OfferRejectService getInstance() {
            return instance;
        }
    }

    /**
     * @param rejectPageView 拒绝页面，自定义参数letterid，字段rejectreason
     * @return 拒绝后的Offer Letter
     */
    public DynamicObject doRejectOffer(IFormView rejectPageView) {
        DynamicObject rejectReason = rejectPageView.getModel().getDataEntity(true).getDynamicObject("rejectreason");
        // The reason is checked before the letter is loaded, so an empty reason fails without any
        // query.
        if (rejectReason == null) {
            throw new KDBizException(OfferLoginMultiLangConstants.rejectReasonEmpty());
        }
        OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
        DynamicObject letter = letterHelper.loadSingle(rejectPageView.getFormShowParameter().getCustomParam("letterid"));
        // Both statuses are read from the freshly loaded letter. Any letter already answered,
        // including one already rejected, fails with offerReplied, so a repeated rejection changes
        // nothing.
        if (OfferLetterServiceHelper.statusOf(letter, "letterstatus") != OfferLetterStatus.ALR_SEND.getCode()
            || OfferLetterServiceHelper.statusOf(letter, "replystatus") != OfferLetterReplyStatus.WAIT_REPLY.getCode()) {
            throw new KDBizException(OfferLoginMultiLangConstants.offerReplied());
        }
        // The reply result uses the constant defined by the replace-reply service, so both paths
        // write the same value.
        letter.set("replyresult", OfferReplaceReplyService.REPLY_REJECT);
        letter.set("realreplydate", new Date());
        letter.set("rejectreason", rejectReason);
        OfferLetterServiceHelper.setStatus(letter, "replystatus", OfferLetterReplyStatus.ALR_REJECT.getCode());
        letterHelper.update(new DynamicObject[]{letter});
        return letter;
    }
}
