/*
 * Runs the submit button of an offer form through pre-checks, post-operation checks, and then
 * either a direct submit or a submit through an approval bill. beforeDoOperation cancels the
 * submit when the stored offer or candidate has been deleted, or when the candidate already blocks
 * a new offer. afterDoOperation runs a chain of checks, saves salary and hands the verify result
 * to the base class, which calls handleVerifyResultAllSuccess when all offers pass. Without
 * approval the offer is submitted at once. With approval, a modal collects the apply content,
 * closedCallBack saves and invokes an approval bill, and closeOfferBill finishes when workflow
 * assignees are needed. Every submit path runs handleCopy and then handleExecuteResult on the
 * (success, offer id) pair.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 基本信息收集表 - Offer提交
 **/
public class OfferBaseBtnSubmitPlugin extends AbstractOfferButtonPlugin {

    /**
     * Action id for the close callback of the modal submit-info form; closedCallBack matches on it
     * to start the approval-bill submit.
     */
    private static final String CLOSE_CALL_BACK_SUBMIT = "closeCallBackBaseSubmit";

    private static final Log LOG = LogFactory.getLog(OfferBaseBtnSubmitPlugin.class);

    private final OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();

    private OfferBaseSubmitHelper submitHelper = OfferBaseSubmitHelper.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only the custom Donothing operation keyed "submit" is checked here; every other
        // operation passes untouched.
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing)source;
        if (!HRStringUtils.equals(donothing.getOperateKey(), "submit")) {
            return;
        }
        boolean isCopyFlag = isViewFromCopy();
        // A saved offer opened outside a copy only has its deletion flag checked. When the status
        // is not ADDNEW but the id is 0 or the view comes from a copy, both branches are skipped
        // and nothing is checked.
        if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0 && !isCopyFlag) {
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getLong("id"));
            if(offerDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBaseBtnSubmitPlugin_1", "tsc-tso-formplugin"));
                args.setCancel(true);
            }
            // This return ends the check for saved offers whether or not the offer was deleted.
            return;
        } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
            // A new offer needs the candidate file id in the "appfile" custom parameter; without
            // it the submit is cancelled with no message.
            if (Objects.isNull(appfileId)){
                args.setCancel(true);
                return;
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            // The parameter goes through String.valueOf before parsing, so a numeric or a string
            // id both work; a non-numeric value throws NumberFormatException.
            DynamicObject appfileDy = serviceHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            if (HRObjectUtils.isEmpty(appfileDy)){
                args.setCancel(true);
                return;
            }
            if (appfileDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。", "OfferBaseBtnSubmitPlugin_4", "tsc-tso-formplugin"));
                args.setCancel(true);
                return;
            }
            if (validateApplyEmp(appfileDy)) {
                args.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。", "OfferBaseBtnSubmitPlugin_5", "tsc-tso-formplugin"));
            }
        }
    }

    /**
     * Returns true when the candidate must not get a new offer. False comes only when the offer
     * status id is 0, ALR_DISCARD or APPLY_TERM and the onboarding status is empty. For example,
     * status 0 with an empty inductionstatus gives false, while status 0 with any inductionstatus,
     * or any other offer status, gives true.
     */
    private boolean validateApplyEmp(DynamicObject appfileDy){
        long offerStatusId = appfileDy.getLong("offer.status.id");
        if (offerStatusId == 0 || offerStatusId == OfferStatus.ALR_DISCARD.getCode() || offerStatusId == OfferStatus.APPLY_TERM.getCode()) {
            String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
            if(HRStringUtils.isEmpty(inductionStatus)){
                return false;
            }
        }
        return true;
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs only after a successful submit operation. Each check below receives the view and
        // ends the flow when it returns false.
        if(!HRStringUtils.equals(args.getOperateKey(), "submit") || !args.getOperationResult().isSuccess()) {
            return;
        }
        DynamicObject offerInfo = this.getModel().getDataEntity(true);
        if (!OfferIntegrateService.verifyIntegrate(offerInfo, this.getView())) {
            return;
        }
        if (!OfferIntegrateService.verifyPhoneAndEmail(offerInfo, this.getView())) {
            return;
        }
        // For an unsaved offer (id 0) the candidate's valid offers are queried again after the
        // operation; any hit stops the submit.
        if ((Long)this.getModel().getValue("id") == 0) {
            DynamicObject appFile = offerInfo.getDynamicObject("appfile");
            DynamicObject[] validOffers =OfferServiceHelper.getInstance().getValidDynamicObjectByAppIdList(Collections.singletonList(appFile.getLong("id")));
            if (validOffers.length > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。", "OfferBaseBtnSubmitPlugin_3", "tsc-tso-formplugin"));
                return;
            }
        }
        //校验信息和启用日期
        if (!OfferIntegrateService.verifyDate(offerInfo, this.getView())) {
            return;
        }
        //校验是否有薪酬的权限
        if (!OfferIntegrateService.verifyHasSalaryPerm(offerInfo, this.getView(), "tso_somk_waitofferbase")) {
            return;
        }
        //校验操作是否正确
        OfferVerifyResult result = service.canExecute(offerInfo, this.needSave());
        //保存薪酬
        Map<String, Object> resultMap = new OfferSalaryService().saveSalary(this.getView(), "submit");
        if (!((boolean)resultMap.get("success"))) {
            if (null == resultMap.get("message")) {
                OperationResult opResult = (OperationResult)resultMap.get("operation_result");
                getView().showOperationResult(opResult, ResManager.loadKDString("提交", "OfferBaseBtnSubmitPlugin_6", "tsc-tso-formplugin"));
            } else {
                getView().showTipNotification(String.valueOf(resultMap.get("message")));
            }
            return;
        }
        if (!OfferIntegrateService.verifySalaryStatus(offerInfo, this.getView())) {
            return;
        }
        // The base class dispatches on the outcome; the all-success case lands in
        // handleVerifyResultAllSuccess below.
        super.handleVerifyResult(result);
    }

    private boolean isViewFromCopy() {
        return OfferCopyService.getInstance().isViewFromCopy(getView());
    }



    /**
     * True in EDIT or ADDNEW status. The value is passed to the submit services, and
     * handleExecuteResult uses it to decide whether to release the edit mutex and switch the form
     * to VIEW.
     */
    private boolean needSave() {
        return getView().getFormShowParameter().getStatus() == OperationStatus.EDIT
            || getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        // isNeedApprove chooses between the approval path (the modal, then closedCallBack) and the
        // direct path below.
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
        if (needApprove) {
            // 需要审批时，弹出提交信息表单
            this.showChooseSubmitInfoForm();
        } else {
            // 不需要审批时，不弹出表单，直接调用服务提交Offer
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // The pair holds the submit success flag on the left and the offer id on the right.
            Pair<Boolean, Long> pair =this.service.mokaSubmitOfferWithoutApprove(dataEntity, this.needSave(),
                    this.isViewFromCopy(), super.getOperateName(), getView());
            handleCopy(pair);
            // 提交后处理，提交成功后释放锁并刷新，提交失败后回滚状态等信息
            handleExecuteResult(pair);
        }
    }

    /**
     * 提交回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Null return data means the opened form gave nothing back, which stops both callback
        // branches.
        if(Objects.isNull(closedCallBackEvent.getReturnData())) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if(HRStringUtils.equals(actionId, CLOSE_CALL_BACK_SUBMIT)) {
            // The approval need is read again when the modal returns. When it is now false,
            // handleSubmit runs without the workflow-definition check.
            boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
            if(!needApprove) {
                this.handleSubmit(closedCallBackEvent, dataEntity);
                return;
            }
            // 查看有没有符合的工作流
            Boolean isExistWorkflow = WorkflowServiceHelper
                .existProcDefByEntityNumber("tso_somk_offerapproveinfo");
            if(!isExistWorkflow) {
                this.getView().showErrorNotification(ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。", "OfferBaseBtnSubmitPlugin_0", "tsc-tso-formplugin"));
                // 返回
                return;
            }
            this.handleSubmit(closedCallBackEvent, dataEntity);
        } else if(HRStringUtils.equals(actionId, "closeOfferBill")) {
            this.closeOfferBill(closedCallBackEvent, dataEntity);
        }
    }

    /**
     * Opens the approval bill for offerApprove in the "offerbillflex" container with sendToClient
     * off. It then fetches the page by its page id right after showForm; if no view or model is
     * found, a KDBizException is thrown.
     */
    private IFormView showOfferBill(DynamicObject offerApprove, String applyContent, DynamicObject dataEntity) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.setFormId("tso_somk_offerapproveinfo");
        billShowParameter.getOpenStyle().setTargetKey("offerbillflex");
        billShowParameter.setPkId(offerApprove.getPkValue());
        billShowParameter.setCustomParam("offerid", dataEntity.getString("id"));
        billShowParameter.setCustomParam("candidatename", dataEntity.getString("candidatename"));
        billShowParameter.setCustomParam("approveid", offerApprove.getPkValue());
        billShowParameter.setCustomParam("applycontent", applyContent);
        billShowParameter.setCustomParam("hideOfferLetter", Boolean.TRUE);
        billShowParameter.setCustomParam("invokeSubmit", Boolean.TRUE);
        billShowParameter.setCloseCallBack(
            new CloseCallBack(this, "closeOfferBill"));
        billShowParameter.setSendToClient(false);
        this.getView().showForm(billShowParameter);
        IFormView view = this.getView().getView(billShowParameter.getPageId());
        if (view == null || view.getModel() == null) {
            throw new KDBizException("page load fail, plea replaces operator");
        }
        // New data is created first, then every property of offerApprove is copied by name between
        // beginInit and endInit. Any property the bill model rejects is skipped silently.
        view.getModel().createNewData();
        view.getModel().beginInit();
        for (IDataEntityProperty property : offerApprove.getDataEntityType().getProperties()) {
            try {
                view.getModel().setValue(property.getName(), offerApprove.get(property.getName()));
            } catch (Exception ignored) {

            }
        }
        view.getModel().endInit();
        return view;
    }

    /**
     * Runs when the approval bill closes. The return-data map carries a Boolean
     * "needWfAssignPersons" and an "approveId". Only when assignees were needed does this reload
     * the approval bill and submit the offer with the assignee flag true, because handleSubmit
     * skips that case.
     */
    private void closeOfferBill(ClosedCallBackEvent closedCallBackEvent, DynamicObject dataEntity) {
        Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack returnData {} ", returnData);
        boolean needWfAssignPersons = (Boolean)returnData.get("needWfAssignPersons");
        if(!needWfAssignPersons) {
            return;
        }
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack need config wf person ： {}", returnData);
        DynamicObject offerApprove =
            OfferBillServiceHelper.getInstance().queryOne(returnData.get("approveId"));
        Pair<Boolean, Long> pair =this.service.mokaSubmitOfferWithApprove(dataEntity, offerApprove,
                this.needSave(), this.isViewFromCopy(), super.getOperateName(), true, getView());
        handleCopy(pair);
        // 提交后处理，提交成功后释放锁并刷新，提交失败后回滚状态等信息
        handleExecuteResult(pair);
    }

    /**
     * Takes the apply content that the submit-info form returns as a String and builds the
     * approval record from it. The record is saved as disabled ("0") under a new id, opened
     * through showOfferBill, and has "approve_submit" invoked on it. sendFormAction then forwards
     * the bill view's actions to the client.
     */
    private void handleSubmit(ClosedCallBackEvent closedCallBackEvent, DynamicObject dataEntity) {
        String applyContent = (String)closedCallBackEvent.getReturnData();
        DynamicObject offerApproveDy = this.submitHelper.updateOfferApprove(dataEntity, applyContent);
        offerApproveDy.set("enable", "0");
        // The id comes from ORM.genLongId for the record's entity name, so each submit saves a new
        // approval record.
        offerApproveDy.set("id", ORM.create().genLongId(offerApproveDy.getDynamicObjectType().getName()));
        OfferBillServiceHelper.getInstance().saveOfferBill(offerApproveDy);
        IFormView view = this.showOfferBill(offerApproveDy, applyContent, dataEntity);
        OperationResult operationResult = view.invokeOperation("approve_submit");
        this.getView().sendFormAction(view);
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack {}", operationResult);
        // A null or failed result submits nothing here. A result that needs workflow assignees
        // also submits nothing here; that case continues in closeOfferBill once the bill closes.
        if(null != operationResult && operationResult.isSuccess() && !operationResult.isNeedWfAssignPersons()) {
            // 审批提交成功且无需指定审批人时，直接提交Offer
            Pair<Boolean, Long> pair =this.service.mokaSubmitOfferWithApprove(dataEntity, offerApproveDy,
                    this.needSave(), this.isViewFromCopy(), super.getOperateName(), false, getView());
            handleCopy(pair);
            handleExecuteResult(pair);
        }
    }

    /**
     * Consumes the (success, offer id) pair produced by every submit path.
     */
    public void handleExecuteResult(Pair<Boolean, Long> pair) {
        Boolean executeFlag = pair.getLeft();
        Long offerId = pair.getRight();
        if(executeFlag) {
            getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
            // The cast assumes the form was opened with a BillShowParameter.
            BillShowParameter showParameter = (BillShowParameter)this.getView().getFormShowParameter();
            if(!this.isViewFromCopy()) {
                OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView(), offerId);
            }
            // needSave is read before the status becomes VIEW; after setStatus(VIEW), later
            // needSave calls return false.
            if(this.needSave()) {
                OfferEditMutexHelper.releaseMutex(offerId);
                showParameter.setStatus(OperationStatus.VIEW);
            }
            OfferAttachmentService offerAttachmentService=OfferAttachmentService.getInstance();
            offerAttachmentService.saveAttachment(this.getView(),this.getModel(), 0L);
            getView().getPageCache().remove("changePeadminOrg");
            getView().invokeOperation("refresh");
        } else {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            String salaryType = dataEntity.getString("salarytype");
            // On failure with salary type "2", a "delete" message carrying the offer number and id
            // is sent through the "hcdm" producer. This happens before the offer's state is rolled
            // back.
            if("2".equals(salaryType)) {
                Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(4);
                contentMap.put("offerCode", dataEntity.getString("number"));
                contentMap.put("offerId", dataEntity.getLong("id"));
                contentMap.put("offerStatus", "delete");
                ProducerExecution.handleExecution("hcdm", contentMap);
            }
            OfferBaseSubmitHelper.getInstance().rollbackWhenFail(dataEntity);
            getView().showErrorNotification(OfferSubmitMultiLangConstants.submitFail());
        }
    }

    /**
     * Acts only on success, running the copy post-save handling with the returned offer id. Every
     * submit path calls it before handleExecuteResult.
     */
    private void handleCopy(Pair<Boolean, Long> pair) {
        if(!pair.getLeft()) {
            return;
        }
        OfferBaseSaveService.getInstance()
            .afterSaveSuccessForCopy(getView(), pair.getRight());
    }

    /**
     * Opens the modal submit-info page and routes its close through CLOSE_CALL_BACK_SUBMIT;
     * handleSubmit reads its returned data as the apply content string. The second-validator class
     * name is passed as a custom parameter of that page.
     */
    private void showChooseSubmitInfoForm() {
        FormShowParameter chooseSubmitInfoParam = new FormShowParameter();
        chooseSubmitInfoParam.setFormId("tso_somk_offersubmitpage");
        chooseSubmitInfoParam.getOpenStyle().setShowType(ShowType.Modal);
        chooseSubmitInfoParam.setCustomParam("secondValidatorClass",
            "kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseSubmitSecondValidator");
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALL_BACK_SUBMIT);
        chooseSubmitInfoParam.setCloseCallBack(closeCallBack);
        this.getView().showForm(chooseSubmitInfoParam);
    }
}
