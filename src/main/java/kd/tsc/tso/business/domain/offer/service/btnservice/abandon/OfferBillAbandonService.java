/*
 * Supports abandoning approval bills rather than Offers: canExecute asks a caller-supplied loader
 * for each bill id and passes only bills waiting to be resubmitted, showAbandonForm builds the
 * modal form for the abandon reason, and cancelWorkFlow cancels the workflow instances of each
 * bill.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.abandon;

import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 废弃审批单（Offer审批单、Offer Letter有效期变更申请单）：只有待重新提交的单据可以废弃
 */
public class OfferBillAbandonService {

    private static final OfferBillAbandonService INSTANCE = new OfferBillAbandonService();

    public static OfferBillAbandonService getInstance() {
        return INSTANCE;
    }

    public boolean isAlrAbandon(DynamicObject bill) {
        return OfferStatusUtil.getOfferAuditStatus(bill) == OfferAuditStatus.ALR_ABANDON;
    }

    public boolean isWaitResubmit(DynamicObject bill) {
        return OfferStatusUtil.getOfferAuditStatus(bill) == OfferAuditStatus.WAIT_RESUBMIT;
    }

    /**
     * 逐张校验单据能否废弃
     *
     * @param billLoader 按id从库中读取单据
     */
    public OfferVerifyResult canExecute(List<Long> billIds, Function<Object, DynamicObject> billLoader) {
        OfferVerifyResult result = new OfferVerifyResult();
        // Each id triggers its own loader call, so bills are read one at a time in input order.
        for (Long billId : billIds) {
            DynamicObject bill = billLoader.apply(billId);
            // Already abandoned is tested first so it gets its own code, BILL_ABANDON_ERR_001;
            // waiting to be resubmitted passes, and every other status, such as waiting for audit,
            // fails with BILL_ABANDON_ERR_002.
            OfferErrorEnum error = isAlrAbandon(bill) ? OfferErrorEnum.BILL_ABANDON_ERR_001
                : isWaitResubmit(bill) ? null : OfferErrorEnum.BILL_ABANDON_ERR_002;
            if (error == null) {
                result.getPassIds().add(billId);
            } else {
                result.getFailInfos().add(new VerifyOfferFailedInfo(billId, bill == null ? "" : bill.getString("billno"), error));
            }
        }
        return result.judge();
    }

    /**
     * 填写废弃原因的弹窗，关闭时回调插件，回调标识为弹窗的表单标识
     */
    public FormShowParameter showAbandonForm(String formId, String caption, String confirmTip, IFormPlugin plugin) {
        // Only builds the parameter; the caller must show it.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("confirmTipMultiLang", confirmTip);
        // The form id doubles as the callback action id, so the plugin tells this form's close
        // apart from others by that key.
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        return parameter;
    }

    /**
     * 终止Offer审批单的审批流程
     */
    public void cancelWorkFlow(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            // The workflow is cancelled by the bill's primary key as a string; each bill is
            // cancelled separately.
            WorkflowServiceHelper.cancelProcessInstances(String.valueOf(bill.getPkValue()));
        }
    }
}
