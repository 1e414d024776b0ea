/*
 * Builds the approval bill for an Offer being submitted for approval, and resets an Offer's submit
 * fields when a submission fails. updateOfferApprove only creates the bill in memory, in temp-save
 * state with one entry; the approval path of OfferBaseSubmitService later sets it to wait-audit
 * and saves it.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * 提交Offer的审批单和失败处理
 */
public class OfferBaseSubmitHelper {

    private static final OfferBaseSubmitHelper INSTANCE = new OfferBaseSubmitHelper();

    private static final String BILL_ENTITY = "tso_somk_offerapproveinfo";

    public static OfferBaseSubmitHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 新建Offer的审批单(暂存)，单据编号取编码规则，分录中为该Offer
     *
     * @param applyContent 申请内容的JSON
     */
    public DynamicObject updateOfferApprove(DynamicObject offer, String applyContent) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL_ENTITY);
        // The number comes from the code rule of the bill entity, with the new bill as context; on
        // submit it is copied to the Offer's offerauditno.
        bill.set("billno", CodeRuleServiceHelper.getNumber(BILL_ENTITY, bill, null));
        bill.set("billstatus", OfferAuditStatus.TEMP_SAVE.getCode());
        bill.set("applycontent", applyContent);
        // Exactly one entry is added, holding the given Offer in temp-save state.
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("offer", offer);
        entry.set("offerauditstatus", OfferAuditStatus.TEMP_SAVE.getCode());
        return bill;
    }

    /**
     * 提交失败时Offer回到提交前的待申请
     */
    public void rollbackWhenFail(DynamicObject offer) {
        // Undoes the fields set by an approval submit. The Offer is changed only in memory, so the
        // caller must store it.
        OfferServiceHelper.setStatus(offer, OfferStatus.PRE_APPLY);
        offer.set("billstatus", OfferAuditStatus.NULL.getCode());
        offer.set("offerauditno", "");
    }
}
