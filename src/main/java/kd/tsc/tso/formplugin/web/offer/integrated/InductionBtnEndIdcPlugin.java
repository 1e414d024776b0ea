/*
 * Runs the end-induction action for the selected offers. Before the operation, it cancels when an
 * opened induction record is flagged deleted or when the inherited batch-size check fails. After a
 * successful endinduction operation, it verifies the selection and either reports failures or
 * opens a modal form for the end reason. When that form closes with data, the selection is
 * verified again and the passing ids are stopped through InductionEndService. A result form or a
 * success message follows, and then a refresh.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * @Description 入职终止 插件
 */
public class InductionBtnEndIdcPlugin extends AbstractOfferButtonPlugin {

    /**
     * Action id given to the reason form's close callback; closedCallBack ignores any callback
     * carrying another id.
     */
    private static final String CLOSE_CALLBACK_ENDIDC = "close_callback_endIdc";
    private static final InductionEndService service = InductionEndService.getInstance();
    private static final Log logger = LogFactory.getLog(InductionBtnEndIdcPlugin.class);


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        logger.info("InductionBtnEndIdcPlugin.beforeDoOperation args {}", args);
        // Everything below applies only to the endinduction key; other operations on the page are
        // left alone.
        if (!"endinduction".equals(operate.getOperateKey())) {
            return;
        }
        // The deleted check runs only when a saved record is shown through a bill show parameter.
        // For a new record or any other show parameter it is skipped.
        if (this.getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && (this.getView().getFormShowParameter() instanceof BillShowParameter)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
            DynamicObject dynamicObject = serviceHelper.queryOne(this.getModel().getDataEntity().getLong("id"));
            if (dynamicObject.getBoolean("isdelete")) {
                this.getView().showTipNotification(ResManager.loadKDString("入职协同已被删除，请刷新数据。", "InductionBtnEndIdcPlugin_1", "tsc-tso-formplugin"));
                args.setCancel(true);
                // Returning right after cancelling keeps the batch check from running on an
                // operation that is already cancelled.
                return;
            }
        }
        if (checkExceedBatchMax(args)) {
            // 批量超过最大数量限制
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 执行结果
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null or unsuccessful result means the operation itself failed, so no verification or
        // dialog follows.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        if (!checkIsBtnEndIdc(afterDoOperationEventArgs)) {
            return;
        }
        // 数据校验
        OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
        // The handler methods overridden below are the hooks for the all-fail, partial and
        // all-success outcomes of this verification.
        super.afterHandleVerifyResult(offerVerifyResult, afterDoOperationEventArgs);
    }

    /**
     * True only when the source is a Donothing operation with the endinduction key, matching the
     * key check in beforeDoOperation.
     */
    private boolean checkIsBtnEndIdc(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        Object source = afterDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(), "endinduction");
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        // 全部失败
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        // 失败数据 按失败原因 分组
        final Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream().collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        // For example, three failures that share one reason form a single group, and only the
        // first entry's message is shown. Two distinct reasons give two groups and open the full
        // result form.
        if (groupByInfo.size() > 1) {
            // 有多种失败原因，展示失败原因弹框
            showBosOperateResultForm(verifyOfferFailedInfos);
        } else {
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            // The INDUCTION_END_ERR_003 reason is shown as an error notification; any other single
            // reason is shown only as a tip.
            if (OfferErrorEnum.INDUCTION_END_ERR_003.getCode().equals(verifyOfferFailedInfo.getFailedReason())) {
                this.getView().showErrorNotification(verifyOfferFailedInfo.getFailedMsg());
            } else {
                this.getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
            }
        }
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // The form receives the full selection size, so with 3 passing and 2 failing offers
        // offerRowCount is 5.
        int offerRowCount = offerVerifyResult.getPassIds().size() + offerVerifyResult.getFailInfos().size();
        showEndInductionForm(offerRowCount);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        int offerRowCount = offerVerifyResult.getPassIds().size();
        showEndInductionForm(offerRowCount);
    }

    private void showEndInductionForm(int offerRowCount) {
        logger.info("InductionBtnEndIdcPlugin.showEndInductionForm offerRowCount {}", offerRowCount);
        // 弹界面录入终止原因
        FormShowParameter endInductionShowParam = new FormShowParameter();
        endInductionShowParam.setFormId("tso_endidcreason");
        endInductionShowParam.setCaption(ResManager.loadKDString("终止入职", "InductionBtnEndIdcPlugin_0", "tsc-tso-formplugin"));
        endInductionShowParam.getOpenStyle().setShowType(ShowType.Modal);
        // The row count and the name of a second validator class are passed to the reason form as
        // custom parameters.
        endInductionShowParam.setCustomParam("offerRowCount", offerRowCount);
        endInductionShowParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.induction.validator.InductionEndIdcSecondValidator");
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALLBACK_ENDIDC);
        endInductionShowParam.setCloseCallBack(closeCallBack);
        // The current app id is stored in the page cache under cache_appid before the modal opens.
        this.getView().getPageCache().put("cache_appid", this.getView().getFormShowParameter().getAppId());
        this.getView().showForm(endInductionShowParam);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSE_CALLBACK_ENDIDC)) {
            return;
        }
        // A form closed without return data leaves the selection untouched.
        if (closedCallBackEvent.getReturnData() != null) {
            InductionEndResVo returnData = (InductionEndResVo) closedCallBackEvent.getReturnData();
            // 数据校验
            OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
            // 校验结果类型
            Integer verifyFlag = offerVerifyResult.getResultType();
            OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
            // Codes are compared as ints, and any result other than ALL_FAIL is handled as partial
            // or full success.
            if (OfferVerifyResultEnum.ALL_FAIL.getCode() == resultEnum.getCode().intValue()) {
                // 全部失败
                handleverifyresultAllfail(offerVerifyResult);
            } else {
                // 部分成功或全部成功
                boolean isSuccess = InductionEndService.getInstance().stopInduction(offerVerifyResult.getPassIds(), returnData);
                if (!isSuccess) {
                    this.getView().showErrorNotification(InductionOpMultiLangConstants.errorIdcEnd());
                    // On failure the method returns before the refresh, so the page keeps its
                    // current data.
                    return;
                }
                // When some offers failed, their reasons are listed in the result form even though
                // the others were stopped.
                if (super.checkIsPartSuccess(offerVerifyResult)) {
                    super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
                } else {
                    this.getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcEnd());
                }
                // The refresh runs after both the partial and the full success branches, so the
                // page reloads once the offers are stopped.
                this.getView().invokeOperation("refresh");
            }
        }
    }

}
