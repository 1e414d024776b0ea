/*
 * Guards and runs the save of an offer form. beforeDoOperation checks the save request first: an
 * existing offer must not be deleted and must still allow confidential salary, and a new offer
 * needs a live candidate file with no active offer or onboarding record. afterDoOperation runs
 * only after a successful "save". It checks the offer, saves salary, assigns a code-rule number
 * for copied or new offers, persists the offer and its attachments, and links it back to the
 * candidate file. On success it updates the edit switches, releases the edit lock and reloads the
 * form in view status.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseBtnSavePlugin extends AbstractOfferButtonPlugin {

    /**
     * Shared service for the checks before saving, the two save paths and the steps after a copy
     * is saved.
     */
    private final OfferBaseSaveService saveService = OfferBaseSaveService.getInstance();

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 非保存按钮直接退出
        if (!checkIsSaveButton(args)) {
            return;
        }

        // A copied form is validated like a new one even when the form status is not ADDNEW, so it
        // skips the checks for an existing offer.
        boolean isCopyFlag = this.isViewFromCopy();

        // 2.1非新建（编辑）
        if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0 && !isCopyFlag) {
            // The offer is reloaded from storage by id, so the deleted flag reflects what is
            // stored rather than what is on the form.
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getLong("id"));
            if (offerDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBaseBtnSavePlugin_0", "tsc-tso-formplugin"));
                args.setCancel(true);
                return;
            }

            // 当前薪酬为保密薪酬则保存前校验下是否还是存在保密薪酬权限
            if ("2".equals(offerDy.getString("salarytype"))) {
                String message = new OfferSalaryService().verifyHasPerm(offerDy.getLong("id"),
                        "tso_somk_waitofferbase");
                if (!HRStringUtils.isEmpty(message)) {
                    getView().showErrorNotification(message);
                    args.setCancel(true);
                }
            }
        } else {
            // 2.2新建
            if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
                // Without the "appfile" custom parameter the save is cancelled silently, with no
                // message.
                if (appfileId == null) {
                    args.setCancel(true);
                    return;
                }

                // 候选人不存在或已被删除，则返回
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                // String.valueOf lets the parameter arrive as either a number or text; a
                // non-numeric value makes parseLong throw.
                DynamicObject appfileDy = serviceHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
                if (HRObjectUtils.isEmpty(appfileDy)) {
                    args.setCancel(true);
                    return;
                }

                if (appfileDy.getBoolean("isdelete")) {
                    getView()
                            .showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。", "OfferBaseBtnSavePlugin_1", "tsc-tso-formplugin"));
                    args.setCancel(true);
                    return;
                }

                // 校验候选人是否已存在有效的Offer或入职协同单据,若存在提示不允许创建
                if (validateApplyEmp(appfileDy)) {
                    args.setCancel(true);
                    getView()
                            .showTipNotification(ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。", "OfferBaseBtnSavePlugin_3", "tsc-tso-formplugin"));
                }
            }
        }
    }

    /**
     * 校验候选人是否已存在有效的Offer或入职协同单据,若存在提示不允许创建
     *
     * @param appfileDy 申请档案
     * @return true-存在，false-不存在
     */
    private boolean validateApplyEmp(DynamicObject appfileDy) {

        // 是否填了offer
        long offerStatusId = appfileDy.getLong("offer.status.id");
        // Zero means the candidate has no offer. The abandoned and terminated statuses do not block,
        // and any other status does.
        if (offerStatusId != 0 &&
                offerStatusId != OfferStatus.ALR_DISCARD.getCode() &&
                offerStatusId != OfferStatus.APPLY_TERM.getCode()) {
            return true;
        }

        // 是否存在入职协同单
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        if (!HRStringUtils.isEmpty(inductionStatus)) {
            return true;
        }

        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // 保存按钮
        if (!(HRStringUtils.equals(args.getOperateKey(), "save") && args.getOperationResult().isSuccess())) {
            return;
        }

        // The left value says whether saving may continue; when it is false, the right value is
        // the message shown to the user.
        Pair<Boolean, String> pair = saveService.canSaveOffer(getModel().getDataEntity(true), getView());
        if (!pair.getLeft()) {
            getView().showTipNotification(pair.getRight());
            return;
        }

        //处理薪酬
        Map<String, Object> resultMap = new OfferSalaryService().saveSalary(getView(), "save");
        if (!(Boolean) resultMap.get("success")) {
            if (null == resultMap.get("message")) {
                OperationResult opResult = (OperationResult) resultMap.get("operation_result");
                // 显示在表单中
                getView().showOperationResult(opResult,
                        ResManager.loadKDString("保存", "OfferBaseBtnSavePlugin_4", "tsc-tso-formplugin"));
            } else {
                getView().showTipNotification(String.valueOf(resultMap.get("message")));
            }
            return;
        }

        boolean isCopyFlag = this.isViewFromCopy();
        boolean isAddNewFlag  = isViewFromAdd();

        DynamicObject dataEntity = getModel().getDataEntity(true);
        boolean executeFlag;
        // A copied offer is saved through its own path, and the form entity is saved directly only
        // when it already has an id.
        if (isCopyFlag) {
            DynamicObject clone;
            // 复制进来的Offer保存
            if (0 != dataEntity.getLong("id")) {
                clone = dataEntity;
            } else {
                // 新建的Offer保存
                clone = (DynamicObject) (new CloneUtils(false, true)).clone(dataEntity);
            }
            // 设置编号值
            try {
                // Each copy gets a fresh number from the code rule of tso_somk_offerbase, applied
                // to a blank object of that entity. If numbering fails, the error is shown and
                // nothing further is saved.
                clone.set("number", CodeRuleServiceHelper.getNumber(
                        "tso_somk_offerbase", BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"), null));
            } catch (Exception e) {
                getView().showErrorNotification(e.getMessage());
                return;
            }
            // The pair holds the success flag and the id of the saved offer. Attachments are saved
            // against that id whatever the flag, while the steps after a copy run only on success.
            Pair<Boolean, Long> saveForCopyPair = saveService.saveOfferForCopy(clone);
            executeFlag = saveForCopyPair.getLeft();
            OfferAttachmentService offerAttachmentService = OfferAttachmentService.getInstance();
            offerAttachmentService.saveAttachment(getView(), getModel(), saveForCopyPair.getRight());
            this.handleCopy(saveForCopyPair);
            // 更新申请档案中offer信息的相关信息
            this.updateAppfileInfo(clone);
        } else {
            // Only a newly added offer gets a number here; an edited offer keeps its existing one.
            if (isAddNewFlag) {
                try {
                    // 设置编号值
                    getModel().setValue("number", CodeRuleServiceHelper.getNumber(
                            "tso_somk_offerbase", BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"), null));
                } catch (Exception e) {
                    getView().showErrorNotification(e.getMessage());
                    return;
                }
            }
            executeFlag = saveService.saveOffer(dataEntity);
            saveAttachment();
            // 更新申请档案中offer信息的相关信息
            this.updateAppfileInfo(getModel().getDataEntity());
        }

        // The edit switches are refreshed for the id now on the model, and the cached
        // "changePeadminOrg" entry is cleared so it does not carry over.
        if (executeFlag) {
            // 保存成功消息通知
            OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView(), Long.parseLong(getModel().getValue("id").toString()));
            this.getView().getPageCache().remove("changePeadminOrg");
            // Copied and new offers get the creation message, and edited offers get the plain save
            // message.
            if (isCopyFlag || isAddNewFlag) {
                getView().showSuccessNotification(OfferSaveMultiLangConstants.saveOfferSuccessFromCopy());
            } else {
                getView().showSuccessNotification(OfferSaveMultiLangConstants.saveOfferSuccess());
            }
            // 修改操作状态
            this.changeOperateStatus();
        } else {
            // 保存失败
            String salaryType = dataEntity.getString("salarytype");
            // For a confidential-salary offer, a delete message with the offer number, id and
            // status "delete" is sent to "hcdm" when the save fails.
            if ("2".equals(salaryType)) {
                Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(4);
                contentMap.put("offerCode", dataEntity.getString("number"));
                contentMap.put("offerId", dataEntity.getLong("id"));
                contentMap.put("offerStatus", "delete");
                // 发送删除消息
                ProducerExecution.handleExecution("hcdm", contentMap);
            }
            getView().showErrorNotification(OfferSaveMultiLangConstants.saveOfferFail());
        }
    }

    private boolean isViewFromAdd(){
        return getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }

    /**
     * 更新申请档案数据
     *
     * @param offerDy 业务数据 offer
     */
    private void updateAppfileInfo(final DynamicObject offerDy) {
        // The candidate file id comes from the form model, not from offerDy. Only the file's id,
        // offer and offerletter fields are loaded, and if no file is found nothing is written.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter qFilter = new QFilter("id", "=", getModel().getDataEntity().getLong("appfile.id"));
        DynamicObject appfileDy = serviceHelper
                .queryOne("id,offer,offerletter", new QFilter[]{qFilter});
        if (!HRObjectUtils.isEmpty(appfileDy)) {
            // The file is linked to the offer id and offer letter id of the offer passed in, which
            // is the clone when an offer is copied.
            appfileDy.set("offer_id", offerDy.getLong("id"));
            appfileDy.set("offerletter_id", offerDy.getLong("offerletter.id"));
            serviceHelper.update(new DynamicObject[]{appfileDy});
        }
    }

    /**
     * 保存附件
     */
    private void saveAttachment() {
        // The attachment sub-page id is cached under "offerAttachPageId"; if no sub-page was
        // opened, there is nothing to save.
        String attachmentPageId = getPageCache().get("offerAttachPageId");
        if (HRStringUtils.isEmpty(attachmentPageId)) {
            return;
        }
        IFormView attachmentView = getView().getView(attachmentPageId);
        AttachmentPanel panel = attachmentView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        // The panel rows are keyed by the control key "attachmentpanelap". They are stored as
        // temporary attachments of entity tso_social_offerbase under the offer's id and the form's
        // app id.
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        AttachmentServiceHelper.
                saveTempAttachments("tso_social_offerbase", getModel().getDataEntity(true).getLong("id"),
                        getView().getFormShowParameter().getAppId(), attachmentDataMap);

    }

    /**
     * 判断当前场景是否为复制场景
     *
     * @return true - 复制场景页面，否则返回false
     */
    private boolean isViewFromCopy() {
        return OfferCopyService.getInstance().isViewFromCopy(getView());
    }

    /**
     * offer 复制时候的处理
     */
    private void handleCopy(Pair<Boolean, Long> pair) {
        // Work after a copy is saved runs only when the save succeeded, using the id of the saved
        // copy.
        if (!pair.getLeft()) {
            return;
        }
        saveService.afterSaveSuccessForCopy(getView(), pair.getRight());
    }

    /**
     * 校验是否是保存按钮
     *
     * @param args 事件参数
     * @return 是否是保存事件
     */
    private boolean checkIsSaveButton(final BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // The save button is defined as a Donothing operation, so any other source type cannot be
        // the save button.
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(),"save");
    }

    private void changeOperateStatus() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only an editable form is switched. The edit lock on the offer is released, the status is
        // set to VIEW, and a refresh reloads the form as read-only.
        if (status == OperationStatus.EDIT || status == OperationStatus.ADDNEW) {
            Long offerId = Long.parseLong(getModel().getValue("id").toString());
            OfferEditMutexHelper.releaseMutex(offerId);
            formShowParameter.setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
        }
    }

}
