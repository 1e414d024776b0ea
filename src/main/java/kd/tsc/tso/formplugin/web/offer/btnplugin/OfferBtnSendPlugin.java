/*
 * Guards the list's "send" operation. Only one selected offer is allowed, the send service checks
 * it, and the inherited handler gets the result. When some or all offers pass, the notice form for
 * the first passing offer opens in a new main tab. Its close callback is tagged with
 * SEND_CLOSE_CALL_BACK, which leads closedCallBack to refresh the list.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.send.OfferBaseSendService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;

/**
 * 发送offer
 */
public class OfferBtnSendPlugin extends AbstractOfferButtonPlugin {

    private OfferBaseSendService service = OfferBaseSendService.getInstance();
    /**
     * “发送offer”成功后回调弹出offer发送通知单，成功后刷新列表。
     */
    private static final String SEND_CLOSE_CALL_BACK = "sendOfferClose";

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Other callback ids get only the base handling and no refresh.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), SEND_CLOSE_CALL_BACK)) {
            // 发送成功后，刷新列表
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // Only a Donothing operation keyed "send" is handled; other operations keep their default
        // flow.
        if (!this.checkIsSendButton(beforeDoOperationEventArgs)) {
            return;
        }
        // 按钮只支持选中一条单据操作
        List<Long> offerIdList = getSelectedOfferIdList();
        // An empty selection is not stopped here and goes on to the service check; two or more
        // rows cancel the operation with a tip.
        if (offerIdList.size() > 1) {
            this.getView().showTipNotification(OfferSendMultiLangConstants.onlyCanSendOneOfferError());
            // 阻止继续执行
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }

        // The event args go along with the result, so the base class works on the same operation.
        OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
        super.handleVerifyResult(offerVerifyResult, beforeDoOperationEventArgs);
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        showOfferNoticeForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // A partial pass still opens the form, but only with the ids that passed.
        showOfferNoticeForm(offerVerifyResult.getPassIds());
    }

    /**
     * Only the first passing id is used: for the custom parameter, the caption lookup and the page
     * id.
     */
    private void showOfferNoticeForm(List<Long> passOfferIds) {
        // 构造弹框参数
        FormShowParameter sendOfferNoticeParam = new FormShowParameter();
        sendOfferNoticeParam.setFormId("tso_sost_offernoticeinfo");
        sendOfferNoticeParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置传递给弹框的参数
        sendOfferNoticeParam.setCustomParam("offerid", passOfferIds.get(0));
        DynamicObject appFile = OfferServiceHelper.getInstance().queryAppFileByOfferId(passOfferIds.get(0));
        if (!HRObjectUtils.isEmpty(appFile)) {
            // 标题：通知前缀 + 应聘档案名称
            sendOfferNoticeParam.setCaption(OfferSendMultiLangConstants.adviceCaption() + appFile.getString("name"));
        }
        // Joins this view's page id, the form id and the offer id, e.g. "P1" and 100 give
        // "P1tso_sost_offernoticeinfo100", so one offer opened from one view always gets the same
        // page id.
        sendOfferNoticeParam.setPageId(this.getView().getPageId() + "tso_sost_offernoticeinfo" + passOfferIds.get(0));
        // Ties the callback to this plugin, so closedCallBack receives the close event with the
        // send action id.
        CloseCallBack closeCallBack = new CloseCallBack(this, SEND_CLOSE_CALL_BACK);
        sendOfferNoticeParam.setCloseCallBack(closeCallBack);
        // 显示表单
        this.getView().showForm(sendOfferNoticeParam);
    }

    private boolean checkIsSendButton(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        if (!(beforeDoOperationEventArgs.getSource() instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) beforeDoOperationEventArgs.getSource();
        return HRStringUtils.equals(donothing.getOperateKey(), "send");
    }
}
