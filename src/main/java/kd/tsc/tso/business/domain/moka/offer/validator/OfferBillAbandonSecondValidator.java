/*
 * Checks again the bill whose abandon-reason dialog is being confirmed. The bill id comes from the
 * parent page's data entity and goes through verify as a one-element list, and an all-fail result
 * cancels the operation and shows the failure.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.Collections;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * 废弃Offer审批单的二次校验：废弃原因弹窗确认时重新校验打开弹窗的单据
 */
public class OfferBillAbandonSecondValidator extends AbstractOfferSecondValidator {

    @Override
    public void doValidator(IFormView view, BeforeDoOperationEventArgs args, String operateKey) {
        // The parent page must be the bill itself, since its entity's id is used directly.
        long billId = view.getParentView().getModel().getDataEntity().getLong("id");
        OfferVerifyResult offerVerifyResult = verify(Collections.singletonList(billId));
        if (OfferVerifyResultEnum.getEnumByCode(offerVerifyResult.getResultType()) == OfferVerifyResultEnum.ALL_FAIL) {
            args.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult, view);
        }
    }

    @Override
    protected OfferVerifyResult verify(List<Long> billIds) {
        // The bill loader is an argument, so the letter bill subclass swaps in its own loader
        // while keeping this doValidator.
        return OfferBillAbandonService.getInstance().canExecute(billIds, OfferBillServiceHelper.getInstance()::queryOne);
    }
}
