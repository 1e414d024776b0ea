/*
 * Handles changing an Offer Letter's valid time: verifyOffer passes Offers whose letter is waiting
 * for a reply or has timed out, and submitChange applies a submitted change record. A
 * direct-approval record overwrites the letter's valid time at once; any other approval mode
 * creates a change-letter bill waiting for audit, starts its workflow and writes the bill number
 * and audit status back to the Offer.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * 变更Offer Letter有效期：候选人未回复（待回复或已超时）的Offer Letter可以变更；
 * 提交的变更按审批方式直接生效，或生成待审批的变更申请单
 */
public class OfferChgValidTimeService extends AbstractOfferBtnService {

    /** 审批方式：直接生效（1为走变更申请单审批） */
    public static final int LETTER_AUDIT_DIRECT = 2;

    private static final OfferChgValidTimeService INSTANCE = new OfferChgValidTimeService();

    public static OfferChgValidTimeService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // An Offer without a letter fails with LETTER_NOT_EXIST from verifyLetter, not
        // CHGVALIDTIME_ERR_001.
        return verifyLetter(offer, letter -> {
            long replyStatus = OfferLetterServiceHelper.statusOf(letter, "replystatus");
            return replyStatus == OfferLetterReplyStatus.WAIT_REPLY.getCode() || replyStatus == OfferLetterReplyStatus.ALR_OUT_TIME.getCode();
        }, OfferErrorEnum.CHGVALIDTIME_ERR_001);
    }

    /**
     * 提交后的变更记录：直接生效时Offer Letter的有效期改为新有效期，否则生成待审批的变更申请单并启动其审批流程
     */
    public void submitChange(DynamicObject changeValid) {
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(changeValid.getLong("offerletter.id"));
        // Only the value 2 takes the direct path; any other value, such as 1, goes through the
        // bill.
        if (changeValid.getInt("letteraudit") == LETTER_AUDIT_DIRECT) {
            letter.set("validtime", changeValid.getDate("newvalidtime"));
            OfferLetterServiceHelper.getInstance().update(new DynamicObject[]{letter});
            // Returning here means no bill, workflow or Offer change is made for direct changes.
            return;
        }
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("tso_changeletterbill");
        bill.set("changelettervalid", changeValid);
        bill.set("offerletter", letter);
        bill.set("offer", letter.getDynamicObject("offer"));
        bill.set("billstatus", OfferAuditStatus.WAIT_AUDIT.getCode());
        // The number is generated from the bill's code rule after the other fields are set, and
        // before saving, so the stored bill and the Offer carry the same number.
        bill.set("billno", CodeRuleServiceHelper.getNumber("tso_changeletterbill", bill, null));
        ChangeLetterBillHelper.getInstance().saveOne(bill);
        WorkflowServiceHelper.startProcess(bill);
        // Offer记下变更申请单号和审批状态，列表由此打开变更申请单
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(letter.getLong("offer.id"));
        offer.set("letterauditno", bill.getString("billno"));
        offer.set("letterauditstatus", OfferAuditStatus.WAIT_AUDIT.getCode());
        OfferServiceHelper.getInstance().updateOne(offer);
    }
}
