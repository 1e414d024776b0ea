/*
 * Runs the abandon button flow. Before the operation, it filters for the abandon key, enforces the
 * batch limit and asks OfferBaseAbandonService which selected offers can be abandoned. The base
 * dispatch either cancels with messages or caches the result and opens the tso_offerabandon modal
 * for the passed offers. When that modal closes with data, the cached passed ids and the cached
 * operate name feed the actual abandon call, and the outcome is reported before the view
 * refreshes.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;

/**
 * 放弃的前端逻辑
 */
public class OfferBtnAbandonPlugin extends AbstractOfferButtonPlugin {

    static {
        // Registers this plugin's key in the shared static set when the class loads.
        OPERATE_KEY.add("abandon");
    }

    private static final String CLOSE_CALLBACK_ABANDON = "close_callback_abandon";

    private OfferBaseAbandonService abandonService = OfferBaseAbandonService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // Only Donothing operations keyed "abandon" continue. The super call above still caches
        // the operate name for every operation.
        if (!checkIsBtnAbandon(beforeDoOperationEventArgs)) {
            return;
        }
        if (checkExceedBatchMax(beforeDoOperationEventArgs)) {
            return;
        }
        // An all-fail result cancels through the event. Pass results reach the overridden hooks,
        // which open the modal.
        super.handleVerifyResult(abandonService.canExecute(getSelectedOfferIdList()), beforeDoOperationEventArgs);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSE_CALLBACK_ABANDON)) {
            return;
        }
        // Null return data means nothing is abandoned, and the cached result stays in the page
        // cache.
        OfferAbandonBO returnData = (OfferAbandonBO)closedCallBackEvent.getReturnData();
        if (Objects.isNull(returnData)) {
            return;
        }
        // This read also clears the cache, so the passed ids are used once.
        OfferVerifyResult offerVerifyResult = getVerifyResultFromCache();
        boolean isSuccess = abandonService.abandonOffer(offerVerifyResult.getPassIds(), returnData,
            super.getOperateName());
        // On failure, neither the result form nor the refresh runs.
        if (!isSuccess) {
            this.getView().showErrorNotification(OfferAbandonMultiLangConstants.abandonFail());
            return;
        }
        // A partial pass lists the rejected offers in the result form instead of the success tip.
        // Both paths then refresh.
        if (super.checkIsPartSuccess(offerVerifyResult)) {
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        }else{
            this.getView().showSuccessNotification(OfferAbandonMultiLangConstants.abandonSuccess());
        }
        this.getView().invokeOperation("refresh");
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        showAbandonOfferForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        showAbandonOfferForm(offerVerifyResult.getPassIds());
    }

    private void showAbandonOfferForm(final List<Long> passOfferIds) {
        FormShowParameter abandonOfferShowParam = new FormShowParameter();
        abandonOfferShowParam.setFormId("tso_offerabandon");
        abandonOfferShowParam.getOpenStyle().setShowType(ShowType.Modal);
        // The modal receives both the passed ids and the full selection as JSON custom parameters.
        abandonOfferShowParam.setCustomParam("pass_offers", SerializationUtils.toJsonString(passOfferIds));
        abandonOfferShowParam.setCustomParam("all_offers", SerializationUtils.toJsonString(getSelectedOfferIdList()));
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALLBACK_ABANDON);
        abandonOfferShowParam.setCloseCallBack(closeCallBack);
        this.getView().showForm(abandonOfferShowParam);
    }

    private boolean checkIsBtnAbandon(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing)source;
        return HRStringUtils.equals(donothing.getOperateKey(), "abandon");
    }
}
