/*
 * Checks an offer submission again when the dialog is confirmed, taking the offer from the parent
 * page rather than reading ids from the dialog parameter.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * 提交Offer的二次校验：确认申请内容时重新校验打开弹窗的Offer页面上的Offer
 */
public class OfferBaseSubmitSecondValidator extends AbstractOfferSecondValidator {

    @Override
    public void doValidator(IFormView view, BeforeDoOperationEventArgs args, String operateKey) {
        // The parent page must be the offer page, because its model's data entity is what gets
        // checked; no reload by id happens here.
        DynamicObject offer = view.getParentView().getModel().getDataEntity(true);
        OfferVerifyResult result = OfferBaseSubmitService.getInstance().canExecute(offer, true);
        if (OfferVerifyResultEnum.getEnumByCode(result.getResultType()) == OfferVerifyResultEnum.ALL_FAIL) {
            args.setCancel(true);
            handleverifyresultAllfail(result, view);
        }
    }

    @Override
    protected OfferVerifyResult verify(List<Long> offerIds) {
        return OfferBaseSubmitService.getInstance().canExecute(offerIds);
    }
}
