/*
 * Handles the offer "send" button. beforeDoOperation lets the send run only when no more than one
 * offer is selected. After a successful send, the send service verifies the selection and the base
 * class handles the result. On full or partial success the offer notice form opens in a new main
 * tab for the first offer that passed, and closing that form refreshes this view through
 * closedCallBack.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.send.OfferBaseSendService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * description: Offer 发送按钮
 */
public class OfferBtnSendPlugin extends AbstractOfferButtonPlugin {

    private static final Log logger = LogFactory.getLog(OfferBtnSendPlugin.class);

    //发送offer弹窗关闭回调
    private static final String SEND_CLOSE_CALL_BACK = "sendOfferClose";
    //发送service
    private OfferBaseSendService service = OfferBaseSendService.getInstance();


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the notice form opened by this plugin triggers a refresh, so its changes show once
        // it closes.
        if(HRStringUtils.equals(closedCallBackEvent.getActionId(), SEND_CLOSE_CALL_BACK)){
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        if (!checkIsSendButton(beforeDoOperationEventArgs)) {
            return;
        }
        //判断选择的offer数量只能为1
        List<Long> offerIdList = getSelectedOfferIdList();
        // More than one selected offer cancels the send with a tip; an empty selection is not
        // stopped here.
        if (offerIdList.size() > 1 ) {
            this.getView().showTipNotification(OfferSendMultiLangConstants.onlyCanSendOneOfferError());
            beforeDoOperationEventArgs.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Verification runs only after a successful "send" operation; other operations and
        // failures fall through.
        if ("send".equals(afterDoOperationEventArgs.getOperateKey()) && operationResult.isSuccess()) {
            OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
            super.handleVerifyResult(offerVerifyResult);
        }
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        // Both success paths open the notice form, and only for the first passing id.
        showOfferNoticeForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        showOfferNoticeForm(offerVerifyResult.getPassIds());
    }

    /**
     * Requires at least one passing id, since get(0) is read three times.
     */
    private void showOfferNoticeForm(List<Long> passOfferIds) {
        FormShowParameter sendOfferNoticeParam = new FormShowParameter();
        sendOfferNoticeParam.setFormId("tso_somk_offernoticeinfo");
        sendOfferNoticeParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        sendOfferNoticeParam.setCustomParam("offerid", passOfferIds.get(0));
        DynamicObject appFile = OfferServiceHelper.getInstance().queryAppFileByOfferId(passOfferIds.get(0));
        // The tab caption gets the application file's name only when a file is found for the
        // offer; otherwise the form keeps its default caption.
        if (!HRObjectUtils.isEmpty(appFile)) {
            sendOfferNoticeParam.setCaption(OfferSendMultiLangConstants.adviceCaption() + appFile.getString("name"));
        }

        // The page id joins the current page id, the form id and the offer id, e.g. page "abc" and
        // offer 42 give "abctso_somk_offernoticeinfo42", so it is the same for one offer from one
        // parent page.
        sendOfferNoticeParam.setPageId(getView().getPageId() + "tso_somk_offernoticeinfo" + passOfferIds.get(0));
        CloseCallBack closeCallBack = new CloseCallBack(this, SEND_CLOSE_CALL_BACK);
        sendOfferNoticeParam.setCloseCallBack(closeCallBack);
        getView().showForm(sendOfferNoticeParam);
    }




    /**
     * Returns true only for a Donothing operation whose key is "send".
     */
    private boolean checkIsSendButton(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        if (!(beforeDoOperationEventArgs.getSource() instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) beforeDoOperationEventArgs.getSource();
        return HRStringUtils.equals(donothing.getOperateKey(), "send");
    }


}
