/*
 * Submits an Offer along one of two paths. Without approval, the Offer is set to application
 * passed and stored. With approval, the Offer is set to applying, given the approval bill's number
 * and stored; then the bill is moved to wait-audit, saved and its workflow started. Both paths
 * store through store, which either runs the full save service or only updates the existing
 * record, and both return TRUE with the Offer id read after storing. verifyOffer accepts only a
 * pre-apply Offer, and canExecute lets an unsaved new Offer through without that check.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import java.util.Collections;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 提交Offer：需要审批时随审批单进入审批中，不需要审批时直接申请通过
 */
public class OfferBaseSubmitService extends AbstractOfferBtnService {

    private static final OfferBaseSubmitService INSTANCE = new OfferBaseSubmitService();

    public static OfferBaseSubmitService getInstance() {
        return INSTANCE;
    }

    /**
     * 已保存的Offer按库中的状态校验，页面上未保存的新Offer通过
     */
    public OfferVerifyResult canExecute(DynamicObject offer, boolean needSave) {
        long offerId = offer.getLong("id");
        // An id of 0 means there is no stored record to check yet, so when the submit will save
        // the Offer it passes at once with id 0.
        if (offerId == 0L && needSave) {
            OfferVerifyResult result = new OfferVerifyResult();
            result.getPassIds().add(offerId);
            return result.judge();
        }
        // Otherwise the id is checked as a one-element list by the inherited list check.
        return canExecute(Collections.singletonList(offerId));
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // Only pre-apply may be submitted; any other status, such as applying or application
        // passed, yields SUBMIT_ERR_001.
        return OfferStatusUtil.getOfferStatus(offer) == OfferStatus.PRE_APPLY ? null : OfferErrorEnum.SUBMIT_ERR_001;
    }

    public Pair<Boolean, Long> mokaSubmitOfferWithoutApprove(DynamicObject offer, boolean needSave, boolean isCopy,
        String operateName, IFormView view) {
        return submitOfferWithoutApprove(offer, needSave, isCopy, operateName);
    }

    public Pair<Boolean, Long> submitOfferWithoutApprove(DynamicObject offer, boolean needSave, boolean isCopy,
        String operateName) {
        // The status is set before storing, so the stored record already carries application
        // passed.
        OfferServiceHelper.setStatus(offer, OfferStatus.APPLY_PASS);
        // The left side is always TRUE; the right side is the id read after storing, so a new
        // Offer's id is taken only once the save has run.
        return Pair.of(Boolean.TRUE, store(offer, needSave));
    }

    /**
     * Offer进入审批中并记下审批单号，审批单提交并启动审批流程
     *
     * @param approversAssigned 是否已由用户指定审批人
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithApprove(DynamicObject offer, DynamicObject approveBill, boolean needSave,
        boolean isCopy, String operateName, boolean approversAssigned, IFormView view) {
        String waitAudit = OfferAuditStatus.WAIT_AUDIT.getCode();
        // The Offer is stored before the bill is touched, so offerId is settled when the entries
        // are pointed at it.
        OfferServiceHelper.setStatus(offer, OfferStatus.APPLYING);
        offer.set("billstatus", waitAudit);
        offer.set("offerauditno", approveBill.getString("billno"));
        long offerId = store(offer, needSave);
        approveBill.set("billstatus", waitAudit);
        approveBill.set("enable", "1");
        for (DynamicObject entry : approveBill.getDynamicObjectCollection("entryentity")) {
            // Each entry is re-pointed at the Offer reloaded by id, so the bill refers to the
            // stored record; this costs one query per entry.
            entry.set("offer", OfferServiceHelper.getInstance().queryOne(offerId));
            entry.set("offerauditstatus", waitAudit);
        }
        // The bill is saved before startProcess because the workflow is started on that bill.
        OfferBillServiceHelper.getInstance().saveOfferBill(approveBill);
        WorkflowServiceHelper.startProcess(approveBill);
        return Pair.of(Boolean.TRUE, offerId);
    }

    /**
     * needSave picks the full save service over a direct update of the existing record; in both
     * cases the id is read from the Offer afterwards.
     */
    private static long store(DynamicObject offer, boolean needSave) {
        if (needSave) {
            OfferBaseSaveService.getInstance().saveOffer(offer);
        } else {
            OfferServiceHelper.getInstance().updateOne(offer);
        }
        return offer.getLong("id");
    }
}
