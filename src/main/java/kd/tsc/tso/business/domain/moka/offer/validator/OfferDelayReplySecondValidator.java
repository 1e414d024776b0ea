/*
 * Checks again the offers that passed when the delay-reply dialog opened, using the delay-reply
 * service's check in the base class flow.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.OfferDelayReplyService;

/**
 * 延期回复的二次校验
 */
public class OfferDelayReplySecondValidator extends AbstractOfferSecondValidator {

    @Override
    protected OfferVerifyResult verify(List<Long> offerIds) {
        return OfferDelayReplyService.getInstance().canExecute(offerIds);
    }
}
