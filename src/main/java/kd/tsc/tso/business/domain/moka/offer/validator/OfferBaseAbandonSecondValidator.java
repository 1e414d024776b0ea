/*
 * Checks again, when the abandon dialog is confirmed, the offers that passed at opening, using the
 * offer abandon service's check in the base class flow.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;

/**
 * 废弃Offer的二次校验
 */
public class OfferBaseAbandonSecondValidator extends AbstractOfferSecondValidator {

    @Override
    protected OfferVerifyResult verify(List<Long> offerIds) {
        return OfferBaseAbandonService.getInstance().canExecute(offerIds);
    }
}
