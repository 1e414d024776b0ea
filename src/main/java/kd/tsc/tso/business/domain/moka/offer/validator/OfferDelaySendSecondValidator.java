/*
 * Checks again the offers that passed when the delay-send dialog opened, using the delay-send
 * service's check in the base class flow.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.OfferDelaySendService;

/**
 * 延迟发送的二次校验
 */
public class OfferDelaySendSecondValidator extends AbstractOfferSecondValidator {

    @Override
    protected OfferVerifyResult verify(List<Long> offerIds) {
        return OfferDelaySendService.getInstance().canExecute(offerIds);
    }
}
