/*
 * Implements the abandon button on top of the shared Offer checks: verifyOffer blocks Offers that
 * are already abandoned, under approval or terminated, and abandonOffer marks the passed Offers
 * abandoned with the reason from abandonBO in one batch update. abandonOfferAndSendMq runs the
 * same update and, only when it succeeded, reloads the Offers and sends an abandon status message.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.abandon;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 废弃Offer：校验和废弃
 */
public class OfferBaseAbandonService extends AbstractOfferBtnService {

    private static final OfferBaseAbandonService INSTANCE = new OfferBaseAbandonService();

    public static OfferBaseAbandonService getInstance() {
        return INSTANCE;
    }

    /**
     * 已废弃、审批中和已终止的Offer不能废弃
     */
    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // Checked in this order, each blocked status maps to its own error code: ALR_DISCARD to
        // 001, APPLYING to 002, APPLY_TERM to 003; every other status passes.
        OfferStatus status = OfferStatusUtil.getOfferStatus(offer);
        if (status == OfferStatus.ALR_DISCARD) {
            return OfferErrorEnum.ABANDON_ERR_001;
        }
        if (status == OfferStatus.APPLYING) {
            return OfferErrorEnum.ABANDON_ERR_002;
        }
        return status == OfferStatus.APPLY_TERM ? OfferErrorEnum.ABANDON_ERR_003 : null;
    }

    /**
     * 废弃校验通过的Offer，记下废弃原因和说明
     *
     * @return 是否废弃成功
     */
    public boolean abandonOffer(List<Long> passIds, OfferAbandonBO abandonBO, String operateName) {
        List<DynamicObject> offers = loadOffers(passIds);
        // Nothing is written when no Offers load or no abandon details were given; the false
        // result then also stops the message in abandonOfferAndSendMq.
        if (offers.isEmpty() || abandonBO == null) {
            return false;
        }
        for (DynamicObject offer : offers) {
            OfferServiceHelper.setStatus(offer, OfferStatus.ALR_DISCARD);
            offer.set("abandonreason", abandonBO.getAbandonReason());
            offer.set("abandondesc", abandonBO.getAbandonReasonDesc());
        }
        OfferServiceHelper.getInstance().update(offers.toArray(new DynamicObject[0]));
        return true;
    }

    /**
     * 废弃校验通过的Offer，并通知薪酬系统
     *
     * @return 是否废弃成功
     */
    public boolean abandonOfferAndSendMq(List<Long> passIds, OfferAbandonBO abandonBO, String operateName) {
        boolean success = abandonOffer(passIds, abandonBO, operateName);
        if (success) {
            sendSalaryMq(loadOffers(passIds), "abandon");
        }
        return success;
    }
}
