/*
 * Runs the delayed-reply action for one offer letter in two rounds. beforeDoOperation blocks a
 * multi-offer selection. After "delayedreply" succeeds, the service checks the selection and the
 * base class's handleVerifyResult leads to the handlers that open the tso_delayedreply modal. When
 * that modal closes under this plugin's action id with an OfferLetterDelayReplyBO, the service
 * applies the delayed reply to the passing ids taken from the base class's cached verify result.
 * The view then refreshes. The check has to come first because the close handler reads its cached
 * result.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.OfferDelayReplyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelayedReplyMultiLangConstants;

/**
 * @Description Offer延迟回复按钮插件
 */
public class OfferBtnDelayedReplyPlugin extends AbstractOfferButtonPlugin {
    /**
     * Action id that pairs the modal with closedCallBack; closes carrying other ids are ignored.
     */
    private String closeCallbackDelayReply = "delayReplyCloseCallBack";
    private OfferDelayReplyService service = OfferDelayReplyService.getInstance();

    /**
     * For the "delayedreply" button, a selection of more than one offer (for example 2) shows a
     * tip and cancels before the operation runs, so afterDoOperation never sees it succeed. A
     * selection of one, or of none, passes on.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // 是否 延迟回复 按钮
        if (!checkIsDelayedReplyButton(beforeDoOperationEventArgs)) {
            return;
        }
        List<Long> offerIdList = getSelectedOfferIdList();
        if(offerIdList.size() > 1 ){
            getView().showTipNotification(OfferDelayedReplyMultiLangConstants.onlyCanDelayedReplyOneOfferLetterError());
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }
    }

    /**
     * Unlike the delay-send plugin, this calls super first; the selection is re-checked only for a
     * successful "delayedreply", and the outcome handlers below decide whether the modal opens.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if("delayedreply".equals(operateKey) && args.getOperationResult().isSuccess()){
            OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
            super.handleVerifyResult(offerVerifyResult);
        }
    }

    /**
     * Runs only for this plugin's action id and a non-null return value, so closing the modal
     * without data changes nothing. Example: 1 offer passed, so delayReply gets that id and the
     * returned data. If it succeeds, checkIsPartSuccess chooses between the result form with fail
     * infos and a success tip. If it fails, an error tip shows and no refresh follows.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if (!HRStringUtils.equals(closedCallBackEvent.getActionId(),closeCallbackDelayReply)){
            return;
        }
        OfferLetterDelayReplyBO returnData = (OfferLetterDelayReplyBO) closedCallBackEvent.getReturnData();
        if (Objects.isNull(returnData)){
            return;
        }
        OfferVerifyResult offerVerifyResult = getVerifyResultFromCache();
        boolean isSuccess = service.delayReply(offerVerifyResult.getPassIds(), returnData);
        if (!isSuccess){
            getView().showErrorNotification(OfferDelayedReplyMultiLangConstants.delayedReplyFail());
            return;
        }
        if(super.checkIsPartSuccess(offerVerifyResult)){
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        }else{
            getView().showSuccessNotification(OfferDelayedReplyMultiLangConstants.delayedReplySuccess());
        }
        getView().invokeOperation("refresh");
    }


    /**
     * Adds nothing to the base behaviour, so no modal appears when every offer fails.
     */
    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // Opens the modal with the passing ids only.
        showDelayReplyOfferLetterForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        showDelayReplyOfferLetterForm(offerVerifyResult.getPassIds());
    }

    private void showDelayReplyOfferLetterForm(List<Long> passOfferIds) {
        FormShowParameter delayReplyOfferLetterShowParam = new FormShowParameter();
        // pass_offers carries the ids to act on and all_offers the full selection, both as JSON,
        // for the second validation named in secondValidatorClass.
        delayReplyOfferLetterShowParam.setFormId("tso_delayedreply");
        delayReplyOfferLetterShowParam.getOpenStyle().setShowType(ShowType.Modal);
        delayReplyOfferLetterShowParam.setCustomParam("pass_offers",SerializationUtils.toJsonString(passOfferIds));
        //全部参数传给二次校验用
        delayReplyOfferLetterShowParam.setCustomParam("all_offers",SerializationUtils.toJsonString(getSelectedOfferIdList()));
        delayReplyOfferLetterShowParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferDelayReplySecondValidator");
        CloseCallBack closeCallBack = new CloseCallBack(this,closeCallbackDelayReply);
        delayReplyOfferLetterShowParam.setCloseCallBack(closeCallBack);
        getView().showForm(delayReplyOfferLetterShowParam);
    }


    /**
     * True only for a Donothing source with key "delayedreply"; any other source type is treated
     * as another button.
     */
    private boolean checkIsDelayedReplyButton(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        if (!(beforeDoOperationEventArgs.getSource() instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) beforeDoOperationEventArgs.getSource();
        return HRStringUtils.equals(donothing.getOperateKey(), "delayedreply");

    }
}
