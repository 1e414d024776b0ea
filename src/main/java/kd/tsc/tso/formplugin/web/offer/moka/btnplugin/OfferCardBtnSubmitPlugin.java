/*
 * Submits one offer from its card view. beforeDoOperation caches the operation name, loads the
 * offer by the model's offerid and runs four integration checks in a fixed order, cancelling the
 * click at the first failure; the submit service's verification then goes to the base class
 * together with the click event. On full success the offer is submitted at once when no approval
 * is needed, or a modal form collects the apply content when it is. That content returns through
 * closedCallBack, which records it on the approval data and submits with approval, and both submit
 * paths report through handleExecuteResult.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: Offer提交插件
 */
public class OfferCardBtnSubmitPlugin extends AbstractOfferButtonPlugin {

    /**
     * Action id for the modal submit form; closedCallBack submits with the content it returns.
     */
    private static final String CLOSE_CALL_BACK_SUBMIT = "closeCallBackCardSubmit";
    private static final Log LOG = LogFactory.getLog(OfferCardBtnSubmitPlugin.class);

    /**
     * Submit service used for verification and for both submit paths.
     */
    private final OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();

    /**
     * Turns the apply content returned by the modal form into the approval object passed to the
     * approval submit.
     */
    private OfferBaseSubmitHelper submitHelper = OfferBaseSubmitHelper.getInstance();


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs clickEvent) {
        super.beforeDoOperation(clickEvent);
        Object source = clickEvent.getSource();
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        // Only the "submit" key proceeds; other Donothing operations on this card are ignored.
        if (!HRStringUtils.equals(donothing.getOperateKey(), "submit")) {
            return;
        }
        //缓存一下操作按钮的名称
        super.cacheOperateName(donothing.getOperateName().getLocaleValue());
        //获取Offer信息
        DynamicObject offerInfo =getOfferInfo();

        // Integration, phone and email, salary status and date are checked in that order; each
        // check gets the view to report its own problem, and the first failure cancels the click.
        if (!OfferIntegrateService.verifyIntegrate(offerInfo, this.getView())) {
            clickEvent.setCancel(true);
            return;
        }

        if (!OfferIntegrateService.verifyPhoneAndEmail(offerInfo, this.getView())) {
            clickEvent.setCancel(true);
            return;
        }

        if (!OfferIntegrateService.verifySalaryStatus(offerInfo, this.getView())) {
            clickEvent.setCancel(true);
            return;
        }

        if (!OfferIntegrateService.verifyDate(offerInfo, this.getView())) {
            clickEvent.setCancel(true);
            return;
        }

        // The click event goes to the base class with the result so that it can cancel the
        // operation on failure.
        OfferVerifyResult result = service.canExecute(offerInfo, false);

        super.handleVerifyResult(result, clickEvent);

    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        OfferApproveService approveService = OfferApproveService.Singleton.INSTANCE.getInstance();
        // Approval need decides the path: with approval the submit waits for the modal form,
        // without it the offer is submitted immediately.
        boolean needApprove = approveService.isNeedApprove();
        if (needApprove) {
            showChooseSubmitInfoForm();
        } else {
            //无审批流时直接提交
            Pair<Boolean, Long> pair = this.service.submitOfferWithoutApprove(getOfferInfo(), false, false, super.getOperateName());
            handleExecuteResult(pair.getLeft());
        }
    }





    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Nothing happens when the submit form closes without data. Confirmed apply content creates
        // the approval bill, with which the offer goes to approval.
        if (!HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSE_CALL_BACK_SUBMIT)
                || Objects.isNull(closedCallBackEvent.getReturnData())) {
            return;
        }
        DynamicObject offerInfo = getOfferInfo();
        // The return data is cast to String; a non-String value would throw ClassCastException.
        DynamicObject offerApprove = submitHelper.updateOfferApprove(offerInfo, (String) closedCallBackEvent.getReturnData());
        handleExecuteResult(service.mokaSubmitOfferWithApprove(offerInfo, offerApprove, false, false,
                super.getOperateName(), false, getView()).getLeft());
    }

    /**
     * A successful submit refreshes the card so the new state shows; a failed one only reports an
     * error and leaves the view unchanged.
     */
    private void handleExecuteResult(boolean executeFlag) {
        if (executeFlag) {
            this.getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
            this.getView().invokeOperation("refresh");
        } else {
            this.getView().showErrorNotification(OfferSubmitMultiLangConstants.submitFail());
        }

    }

    private DynamicObject getOfferInfo() {
        // Reads offerid from the model through toString, so an empty field throws
        // NullPointerException and a non-numeric one NumberFormatException; each call queries the
        // offer again.
        Long offerId = Long.parseLong(getModel().getValue("offerid").toString());
        return OfferServiceHelper.getInstance().queryOne(offerId);
    }



    private void showChooseSubmitInfoForm(){
        FormShowParameter chooseSubmitInfoParam = new FormShowParameter();
        chooseSubmitInfoParam.setFormId("tso_sost_offersubmitpage");
        // Modal form whose close is routed to closedCallBack by CLOSE_CALL_BACK_SUBMIT.
        chooseSubmitInfoParam.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this,CLOSE_CALL_BACK_SUBMIT);
        chooseSubmitInfoParam.setCloseCallBack(closeCallBack);
        getView().showForm(chooseSubmitInfoParam);
    }

}
