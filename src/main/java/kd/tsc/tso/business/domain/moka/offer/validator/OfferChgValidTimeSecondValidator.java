/*
 * Checks a letter validity change again on submit. The change form carries a letter id rather than
 * offer ids, so doValidator loads the letter, takes the id of the offer it refers to, and checks
 * that single offer with the validity change service. An all-fail result cancels the submit and
 * shows the failure.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.OfferChgValidTimeService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * 变更Offer Letter有效期的二次校验：变更单按Offer Letter（letterId）打开，提交时重新校验其Offer
 */
public class OfferChgValidTimeSecondValidator extends AbstractOfferSecondValidator {

    @Override
    public void doValidator(IFormView view, BeforeDoOperationEventArgs args, String operateKey) {
        // letterId is read from this form's own show parameter, not from the parent view.
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(view.getFormShowParameter().getCustomParam("letterId"));
        OfferVerifyResult offerVerifyResult = verify(Collections.singletonList(letter.getLong("offer.id")));
        if (OfferVerifyResultEnum.getEnumByCode(offerVerifyResult.getResultType()) == OfferVerifyResultEnum.ALL_FAIL) {
            args.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult, view);
        }
    }

    @Override
    protected OfferVerifyResult verify(List<Long> offerIds) {
        return OfferChgValidTimeService.getInstance().canExecute(offerIds);
    }
}
