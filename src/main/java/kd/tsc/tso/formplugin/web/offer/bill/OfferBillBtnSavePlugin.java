/*
 * Handles the "save" Donothing operation on an offer approval form after it has run. It first
 * validates the offer: not deleted, admin org present, salary permission when salarytype is "2",
 * and the integration check. These values come from the bill's own first entry row when the
 * embedofferflex container is hidden, or from the embedded offer info view otherwise. It then
 * saves salary data, checks the bill save conditions, copies the approval data onto the offer base
 * object and saves the bill. On success it stores attachments from the attachment sub-view,
 * updates field switches and, in edit status, releases the edit mutex and returns the form to view
 * status.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferKeyWordsChangeService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBillSaveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class OfferBillBtnSavePlugin extends AbstractOfferButtonPlugin {
    /**
     * Used both for the save precondition check and for the actual bill save.
     */
    private OfferBillSaveService saveService = OfferBillSaveService.getInstance();
    /**
     * Copies the approval entity onto the offer base object just before the bill is saved.
     */
    private final OfferApproveService approveService = OfferApproveService.Singleton.INSTANCE.getInstance() ;

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (!checkIsSaveBtn(afterDoOperationEventArgs)) {
            return;
        }
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result counts as success; only an explicitly failed result stops the save
        // handling.
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }
        DynamicObject offerApprove = getModel().getDataEntity(true);

        // The page cache must hold a numeric "offerid", since Long.valueOf throws on a null or
        // non-numeric value.
        DynamicObject dynamicObject = OfferServiceHelper.getInstance().loadDynamicObject(new QFilter("id", "=", Long.valueOf(getPageCache().get("offerid"))).toArray());
        // The deleted-offer check applies only when this form's entity is
        // tso_somk_offerapproveinfo.
        if (HRStringUtils.equals(getView().getEntityId(), "tso_somk_offerapproveinfo") && dynamicObject.getBoolean("isdelete")) { //已删除的offer不能保存
            this.getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBillBtnSavePlugin_0", "tsc-tso-formplugin"));
            return;
        }

        // A hidden embedded container means the offer is validated from the bill itself; otherwise
        // it is validated from the embedded view cached under offerInfoPageId.
        if (getControl("embedofferflex").isInvisible()) {
            if (HRObjectUtils.isEmpty(offerApprove.getDynamicObject("adminorg"))) {
                this.getView().showTipNotification(OfferSaveMultiLangConstants.validateAdminOrgError());
                return;
            }
            DynamicObjectCollection offerEntity = offerApprove.getDynamicObjectCollection("entryentity");

            // Only the first entry row's offer is read, so entryentity must hold at least one row.
            long offerId = offerEntity.get(0).getLong("offer.id");
            DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
            if ("2".equals(offer.getString("salarytype"))) {
                String message = new OfferSalaryService().verifyHasPerm(offer.getLong("id"), "tso_somk_offerapproveinfo");
                if (!HRStringUtils.isEmpty(message)) {
                    this.getView().showErrorNotification(message);
                    return;
                }
            }
            // A false return from verifyIntegrate stops the save; this plugin shows no message of
            // its own for that case.
            if (!OfferIntegrateService.verifyIntegrate(offerApprove, this.getView())) {
                return;
            }

        } else {
            String offerPageId = getPageCache().get("offerInfoPageId");
            // Reads the embedded view's live data entity, so values not yet saved there are the
            // ones validated.
            DynamicObject dataEntity = getView().getView(offerPageId).getModel().getDataEntity(true);
            if (!HRStringUtils.isEmpty(offerPageId) && HRObjectUtils.isEmpty(dataEntity.getDynamicObject("adminorg"))) {
                this.getView().showTipNotification(OfferSaveMultiLangConstants.validateAdminOrgError());
                return;
            }
            if ("2".equals(dataEntity.getString("salarytype"))) {
                String message = new OfferSalaryService().verifyHasPerm(dataEntity.getLong("id"), "tso_somk_offerapproveinfo");
                if (!HRStringUtils.isEmpty(message)) {
                    this.getView().showErrorNotification(message);
                    return;
                }
            }
            if (!OfferIntegrateService.verifyIntegrate(dataEntity, this.getView())) {
                return;
            }
        }
        // Salary data is saved before the bill, and resultMap must hold a Boolean under "success".
        // On failure, a null "message" means the details are in the OperationResult under
        // "operation_result", shown with the save title; otherwise the message text is shown as a
        // tip.
        Map<String,Object> resultMap = new OfferSalaryService().saveSalary(getView(), "save");
        if (!(Boolean) resultMap.get("success")) {
            if (null == resultMap.get("message")) {
                OperationResult opResult = (OperationResult)resultMap.get("operation_result");
                getView().showOperationResult(opResult, ResManager.loadKDString("保存", "OfferBaseBtnSavePlugin_4", "tsc-tso-formplugin"));
            }else {
                this.getView().showTipNotification(String.valueOf(resultMap.get("message")));
            }
            return;
        }

        //校验保存条件
        Pair<Boolean, String> pair = saveService.canSaveOfferBill(offerApprove);
        if (!pair.getLeft()) {
            this.getView().showTipNotification(pair.getRight());
            return;
        }

        // Stays null unless the audit status is WAIT_RESUBMIT; in that case the changed keyword
        // names from the offer info view are passed to saveOfferBill.
        List<String> keyWordList = null;
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerApprove);
        if (auditStatus == OfferAuditStatus.WAIT_RESUBMIT) {
            IFormView view = this.getOfferInfoView();
            keyWordList = OfferKeyWordsChangeService.getKeyWordNameList(view);
        }
        // The copy must happen before saveOfferBill so that the offer base object carries the
        // approval values when it is saved.
        DynamicObject offerBaseDt = getOffer();
        approveService.copyDynamicObject(this,offerApprove,offerBaseDt);
        boolean executeFlag = saveService.saveOfferBill(offerApprove,offerBaseDt,keyWordList);
        if (executeFlag) {
            // Clears the cached changePeadminOrg entry once the save has gone through.
            getView().getPageCache().remove("changePeadminOrg");
            //保存成功的后续处理
            this.getView().showSuccessNotification(OfferSaveMultiLangConstants.saveOfferSuccess());
            // Attachments are stored only after the bill save succeeds.
            saveAttachment();
            // 更新字段开关
            OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(getView(), getOffer().getLong("id"));
            // 把操作状态更改为查看态
            changeOperateStatus();
        } else {
            this.getView().showErrorNotification(OfferSaveMultiLangConstants.saveOfferFail());
        }
    }

    /**
     * Returns the live data entity of the embedded offer view when it is visible, and otherwise
     * the stored offer loaded by the cached offerid.
     */
    private DynamicObject getOffer() {
        DynamicObject offer = null;
        if (!getControl("embedofferflex").isInvisible()) {
            offer = getOffer(null);
        } else {
            offer = getOffer(getPageCache().get("offerid"));
        }
        return offer;
    }

    private DynamicObject getOffer(String offerId) {
        // StringUtils.isNotEmpty treats null and "" alike, so either one selects the view-based
        // path.
        if (StringUtils.isNotEmpty(offerId)) {
            return OfferServiceHelper.getInstance().loadDynamicObject(new QFilter("id", "=", Long.valueOf(offerId)).toArray());
        } else {
            IFormView offerView = this.getOfferInfoView();
            return offerView.getModel().getDataEntity(true);
        }
    }

    private void saveAttachment() {
        IFormView offerView = this.getOfferInfoView();
        Long pkId = 0L;
        // The attachment key depends on the offer view's form. For tso_somk_offerapproveinfo it is
        // the offer id from the first entry row; for any other form it is the view's own id.
        // Either way, attachments are stored against tso_social_offerbase.
        if("tso_somk_offerapproveinfo".equals(offerView.getFormShowParameter().getFormId())){
            pkId = offerView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getLong("offer.id");
        } else {
            pkId = offerView.getModel().getDataEntity(true).getLong("id");
        }
        // The attachment page id is read from the offer view's page cache, not from this form's
        // cache.
        String attachmentPageId = offerView.getPageCache().get("offerAttachPageId");
        IFormView attachmentView = this.getView().getView(attachmentPageId);
        AttachmentPanel panel = attachmentView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        // The attachment list is keyed by the panel key, which is the shape saveTempAttachments
        // receives here.
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        AttachmentServiceHelper.saveTempAttachments("tso_social_offerbase", pkId, this.getView().getFormShowParameter().getAppId(), attachmentDataMap);
    }

    private IFormView getOfferInfoView() {
        String offerViewPageId = this.getPageCache().get("offerInfoPageId");
        // Resolves the view through the current session using the page id cached under
        // offerInfoPageId.
        return SessionManager.getCurrent().getView(offerViewPageId);
    }

    /**
     * True only for a Donothing source whose operate key is "save".
     */
    private boolean checkIsSaveBtn(AfterDoOperationEventArgs args) {
        Object source = args.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        // 2、判断是否是保存按钮
        return HRStringUtils.equals(donothing.getOperateKey(), "save");
    }


    private void changeOperateStatus() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only edit status is changed; in any other status the mutex is left alone and no refresh
        // happens.
        if (status == OperationStatus.EDIT) {
            Long offerId = getOffer().getLong("id");
            // 释放申请的互斥锁
            OfferEditMutexHelper.releaseMutex(offerId);
            // The status is set before the refresh is invoked, so the refresh runs with the form
            // already in view status.
            formShowParameter.setStatus(OperationStatus.VIEW);
            // 刷新页面
            this.getView().invokeOperation("refresh");
        }
    }


}
