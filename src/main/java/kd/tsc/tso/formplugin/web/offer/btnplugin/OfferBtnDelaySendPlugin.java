/*
 * Runs the delay-send action for the selected offers in two rounds. After the platform's
 * "delaysend" operation succeeds, the service checks the selection, and the base class's
 * handleVerifyResult leads to the handlers here, which open the tso_offerdelaysend modal with the
 * ids that passed. When that modal closes under this plugin's action id with an OfferDelaySendBO,
 * the service sends for the passing ids and the view is refreshed. Those ids come from the base
 * class's cached verify result. The check must therefore run before the modal opens, because
 * closing it reads that result instead of checking again.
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
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.OfferDelaySendService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelaySendMultiLanConstants;

/**
 * @Description 延迟发送 按钮插件
 */
public class OfferBtnDelaySendPlugin extends AbstractOfferButtonPlugin {
   static{
       // Adds "delaysend" to the base class's static OPERATE_KEY collection; the static block runs
       // once when the class loads, so all instances share the entry.
       OPERATE_KEY.add("delaysend");
   }

    /**
     * Action id that links the modal opened here to its close event; closedCallBack returns early
     * for any other id.
     */
    private String closeCallbackDelaySend = "delaySendCloseCallBack";
    private OfferDelaySendService service = OfferDelaySendService.getInstance();

    /**
     * Acts only on a Donothing operation keyed "delaysend", then runs checkExceedBatchMax from the
     * base class after super.beforeDoOperation, in the order the inline note requires.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // 是否 延迟发送 按钮
        if (!checkIsBtnDelaySend(beforeDoOperationEventArgs)) {
            return;
        }
        // 必须在父类之后的进行
        if (checkExceedBatchMax(beforeDoOperationEventArgs)) return;

    }

    /**
     * The selection is re-checked only after "delaysend" has reported success; passing the result
     * to handleVerifyResult is what leads to the modal.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if("delaysend".equals(operateKey) && args.getOperationResult().isSuccess()){
            OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
            super.handleVerifyResult(offerVerifyResult);
        }
    }

    /**
     * Finishes the send once the modal returns data; a null return value ends here with no service
     * call. Example: 5 offers selected and 3 passed, so delaySend gets those 3 ids, the returned
     * settings and the operation name. On success, if checkIsPartSuccess holds, the result form
     * lists the 2 fail infos, otherwise a success tip appears. On failure only an error tip shows
     * and nothing is refreshed.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!HRStringUtils.equals(closedCallBackEvent.getActionId(),closeCallbackDelaySend)){
            return;
        }
        OfferDelaySendBO returnData = (OfferDelaySendBO) closedCallBackEvent.getReturnData();
        if (Objects.isNull(returnData)){
            return;
        }
        OfferVerifyResult offerVerifyResult = getVerifyResultFromCache();
        boolean isSuccess = service.delaySend(offerVerifyResult.getPassIds(), returnData, super.getOperateName());
        if (!isSuccess){
            getView().showErrorNotification(OfferDelaySendMultiLanConstants.delaySendFail());
            return;
        }
        if(super.checkIsPartSuccess(offerVerifyResult)){
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        }else{
            getView().showSuccessNotification(OfferDelaySendMultiLanConstants.delaySendSuccess());
        }
        getView().invokeOperation("refresh");
    }


    /**
     * Adds nothing to the base behaviour, so no modal is opened when every offer fails the check.
     */
    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // Only the passing ids go into the modal, so failed offers are never acted on.
        showDelaySendOfferForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        showDelaySendOfferForm(offerVerifyResult.getPassIds());
    }

    /**
     *@Description 延迟发送Offer弹窗
     */

    private void showDelaySendOfferForm(List<Long> passOfferIds) {
        // pass_offers holds the ids to act on as JSON, while all_offers holds the whole selection
        // so the second validation named in secondValidatorClass can see every chosen offer.
        FormShowParameter delaySendOfferShowParam = new FormShowParameter();
        delaySendOfferShowParam.setFormId("tso_offerdelaysend");
        delaySendOfferShowParam.getOpenStyle().setShowType(ShowType.Modal);
        delaySendOfferShowParam.setCustomParam("pass_offers",SerializationUtils.toJsonString(passOfferIds));
        //全部参数传给二次校验用
        delaySendOfferShowParam.setCustomParam("all_offers",SerializationUtils.toJsonString(getSelectedOfferIdList()));
        delaySendOfferShowParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferDelaySendSecondValidator");

        CloseCallBack closeCallBack = new CloseCallBack(this,closeCallbackDelaySend);
        delaySendOfferShowParam.setCloseCallBack(closeCallBack);
        getView().showForm(delaySendOfferShowParam);
    }

    /**
     * True only when the operation source is a Donothing with key "delaysend"; any other source
     * type counts as a different button.
     */
    private boolean checkIsBtnDelaySend(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(), "delaysend");
    }
}
