/*
 * Checks again the offers that passed when the reply-for-candidate dialog opened, using that
 * service's check in the base class flow.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.OfferReplaceReplyService;

/**
 * 代候选人回复的二次校验
 */
public class OfferReplaceReplySecondValidator extends AbstractOfferSecondValidator {

    @Override
    protected OfferVerifyResult verify(List<Long> offerIds) {
        return OfferReplaceReplyService.getInstance().canExecute(offerIds);
    }
}
