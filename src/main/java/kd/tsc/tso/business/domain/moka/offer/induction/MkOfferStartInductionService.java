/*
 * Starts induction for offers. verifyOffer is the per-offer check used by the shared button
 * service: an offer that already has any induction status fails, and otherwise it passes only if
 * its letter's reply status is accepted. endStartInduction loads the passed offers and saves one
 * new induction record per offer, copying the offer, the candidate name and the application file.
 * It marks both the record and the offer as waiting for induction and then updates all offers
 * together.
 */
package kd.tsc.tso.business.domain.moka.offer.induction;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * 外部系统Offer开始入职：Offer Letter已接受且未开始入职的Offer，生成入职协同(tso_inductioninfo)
 */
public class MkOfferStartInductionService extends AbstractOfferBtnService {

    private static final MkOfferStartInductionService INSTANCE = new MkOfferStartInductionService();

    public static MkOfferStartInductionService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // A non-empty status means induction has already begun, so this check runs before the
        // letter check and a second start is refused.
        if (HRStringUtils.isNotEmpty(offer.getString("inductionstatus"))) {
            return OfferErrorEnum.STARTIDC_ERR_002;
        }
        // The accepted-reply rule and its error code are handed to the base class's verifyLetter.
        return verifyLetter(offer, letter -> OfferLetterServiceHelper.statusOf(letter, "replystatus")
            == OfferLetterReplyStatus.ALR_ACCEPT.getCode(), OfferErrorEnum.STARTIDC_ERR_001);
    }

    /**
     * 为校验通过的Offer生成入职协同，Offer记为待入职
     *
     * @return 有入职协同生成时为true
     */
    public boolean endStartInduction(OfferVerifyResult offerVerifyResult) {
        List<DynamicObject> offers = loadOffers(offerVerifyResult.getPassIds());
        HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");
        for (DynamicObject offer : offers) {
            DynamicObject induction = inductionHelper.generateEmptyDynamicObject();
            induction.set("offer", offer);
            induction.set("candidatename", offer.getString("candidatename"));
            induction.set("appfile", offer.getDynamicObject("appfile"));
            induction.set("inductionstatus", InductionStatus.WAIT_INDUCTION.getCode());
            induction.set("isdelete", Boolean.FALSE);
            // Each induction is saved on its own before any offer is updated, so a failure partway
            // leaves the earlier inductions saved while the offers are still unchanged.
            inductionHelper.saveOne(induction);
            offer.set("inductionstatus", InductionStatus.WAIT_INDUCTION.getCode());
        }
        OfferServiceHelper.getInstance().update(offers.toArray(new DynamicObject[0]));
        // An empty pass list saves no induction and returns false.
        return !offers.isEmpty();
    }
}
