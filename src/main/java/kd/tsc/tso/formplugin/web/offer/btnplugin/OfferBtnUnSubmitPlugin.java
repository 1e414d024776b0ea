/*
 * Handles the "unsubmit" operation on a single offer form. The service checks the bill held in the
 * model, and the inherited handler receives the result. On a full pass the bill is unsubmitted by
 * its id with the current operation name. The user then sees a success notice followed by a
 * refresh, or an error notice if the service returns false. The fail and partial-pass handlers add
 * nothing to the base behaviour.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit.OfferBillUnSubmitService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferUnSubmitMultiLangConstants;

/**
 * 描述 撤销提交
 */
public class OfferBtnUnSubmitPlugin extends AbstractOfferButtonPlugin {

    OfferBillUnSubmitService unSubmitService = OfferBillUnSubmitService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        if (!checkIsUnSubmit(beforeDoOperationEventArgs)) {
            return;
        }
        // The check is made on the bill currently in the model, so only the open offer is covered,
        // not a list selection.
        OfferVerifyResult offerVerifyResult = unSubmitService.canExecute(this.getModel().getDataEntity(true));
        super.handleVerifyResult(offerVerifyResult, beforeDoOperationEventArgs);
    }


    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        // Does not call the base handler; the unsubmit happens here, and its boolean result alone
        // picks which notice is shown.
        boolean execute = unSubmitService.unSubmit(this.getModel().getDataEntity(true).getLong("id"),this.getOperateName());
        if (execute) {
            // offer撤销 提示 操作成功
            this.getView().showSuccessNotification(OfferUnSubmitMultiLangConstants.unSubmitSuccess());
            // The refresh runs only after a success, so the form shows the reverted state; a
            // failure leaves the view as it is.
            this.getView().invokeOperation("refresh");
        } else {
            // offer 撤销 提示 操作失败
            this.getView().showErrorNotification(OfferUnSubmitMultiLangConstants.unSubmitFail());
        }
    }


    private boolean checkIsUnSubmit(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            // 非 Donothing 类型的操作直接跳过
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(), "unsubmit");
    }
}
