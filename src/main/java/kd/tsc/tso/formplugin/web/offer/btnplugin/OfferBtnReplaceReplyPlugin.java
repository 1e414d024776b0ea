/*
 * Runs the reply-on-behalf action for the selected offers in two rounds. beforeDoOperation applies
 * a batch check to the "replacereply" operation. After that operation succeeds, the service checks
 * the selection and the base class's handleVerifyResult leads to the handlers that open the
 * tso_somk_replacereply modal. When the modal closes under REPLACE_REPLY_CLOSE_CALLBACK with an
 * OfferLetterReplaceReplyBO, the service saves the replies for the passing ids taken from the base
 * class's cached verify result. The view then refreshes, so the verify step must come before the
 * modal.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.OfferReplaceReplyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferReplaceReplyMultiLangConstants;

/**
 * @Description 代回复 按钮插件
 */
public class OfferBtnReplaceReplyPlugin extends AbstractOfferButtonPlugin {
    /**
     * Action id linking the modal to closedCallBack; other ids are ignored there.
     */
    private static final String REPLACE_REPLY_CLOSE_CALLBACK = "replaceReplyCloseCallBack";
    /**
     * One operate key used by both the batch check and the post-operation check, so the two stay
     * in step.
     */
    private static final String KEY_REPLACEREPLY = "replacereply";
    /**
     * A single service instance held statically and shared by all instances of this plugin.
     */
    private static final OfferReplaceReplyService SERVICE = OfferReplaceReplyService.getInstance();

    private static final Log LOG = LogFactory.getLog(OfferBtnReplaceReplyPlugin.class);

    /**
     * The source is read as a FormOperate to get its key, and only "replacereply" goes through
     * checkExceedBatchMax from the base class.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals(KEY_REPLACEREPLY, operateKey) && super.checkExceedBatchMax(args)) {
            return;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // Runs only when the operation succeeded.
        if(KEY_REPLACEREPLY.equals(operateKey) && args.getOperationResult().isSuccess()){
            OfferVerifyResult offerVerifyResult = SERVICE.canExecute(getSelectedOfferIdList());
            super.handleVerifyResult(offerVerifyResult);
        }
    }


    /**
     * Adds nothing to the base behaviour, so no modal opens when every offer fails.
     */
    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // The modal receives only the passing ids, so failed offers are not replied for.
        showReplaceReplyOfferForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        showReplaceReplyOfferForm(offerVerifyResult.getPassIds());
    }


    private void showReplaceReplyOfferForm(List<Long> passOfferIds) {
        // pass_offers lists the ids to act on and all_offers the full selection, both as JSON, for
        // the second validation class named in secondValidatorClass.
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("tso_somk_replacereply");
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setCustomParam("pass_offers",SerializationUtils.toJsonString(passOfferIds));
        //全部参数传给二次校验用
        showParam.setCustomParam("all_offers",SerializationUtils.toJsonString(getSelectedOfferIdList()));
        showParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferReplaceReplySecondValidator");
        CloseCallBack closeCallBack = new CloseCallBack(this, REPLACE_REPLY_CLOSE_CALLBACK);
        showParam.setCloseCallBack(closeCallBack);
        getView().showForm(showParam);
    }

    /**
     * Returns without saving when the return data is empty, as when the modal is closed without
     * confirming. Example: 4 selected and 3 passed, so replaceReply saves for those 3. If
     * checkIsPartSuccess then holds, the result form shows the 1 fail info, otherwise a success
     * tip appears. A failed save shows an error and skips the refresh.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!HRStringUtils.equals(REPLACE_REPLY_CLOSE_CALLBACK, closedCallBackEvent.getActionId())) {
            return;
        }
        OfferLetterReplaceReplyBO returnData = (OfferLetterReplaceReplyBO) closedCallBackEvent.getReturnData();
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        OfferVerifyResult offerVerifyResult = getVerifyResultFromCache();
        //保存数据
        boolean isSuccess = SERVICE.replaceReply(offerVerifyResult.getPassIds(), returnData);
        if (!isSuccess) {
            getView().showErrorNotification(OfferReplaceReplyMultiLangConstants.replaceReplyFail());
            return;
        }
        if (super.checkIsPartSuccess(offerVerifyResult)) {
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        } else {
            getView().showSuccessNotification(OfferReplaceReplyMultiLangConstants.replaceReplySuccess());
        }
        //刷新页面
        getView().invokeOperation("refresh");
    }

}
