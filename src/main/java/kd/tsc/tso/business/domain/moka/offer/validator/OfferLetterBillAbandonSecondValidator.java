/*
 * Reuses the bill abandon flow, which reads the bill id from the parent page, but loads the bill
 * through the letter change bill helper, so the abandon check runs on letter validity change
 * bills.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;

/**
 * 废弃Offer Letter有效期变更申请单的二次校验
 */
public class OfferLetterBillAbandonSecondValidator extends OfferBillAbandonSecondValidator {

    @Override
    protected OfferVerifyResult verify(List<Long> billIds) {
        return OfferBillAbandonService.getInstance().canExecute(billIds, ChangeLetterBillHelper.getInstance()::queryOne);
    }
}
