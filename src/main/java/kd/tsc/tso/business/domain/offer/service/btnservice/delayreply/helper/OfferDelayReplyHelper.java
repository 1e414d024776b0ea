/*
 * Two status tests on the letter inside an Offer, each reading one status field of offerletter and
 * comparing its code with one enum value.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * 延期回复时对Offer Letter状态的判断
 */
public class OfferDelayReplyHelper {

    private static final OfferDelayReplyHelper INSTANCE = new OfferDelayReplyHelper();

    public static OfferDelayReplyHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Offer Letter是否已超时未回复
     */
    public boolean verifyLetterReplyStatusEqualsAlrOutTime(DynamicObject offer) {
        // Takes the Offer, not the letter, and reads its offerletter reference.
        return OfferLetterServiceHelper.statusOf(offer.getDynamicObject("offerletter"), "replystatus")
            == OfferLetterReplyStatus.ALR_OUT_TIME.getCode();
    }

    /**
     * Offer Letter数据是否有效
     */
    public boolean verifyLetterDataStatus(DynamicObject offer) {
        // Compares the datastatus field against the VALID code only; any other data status gives
        // false.
        return OfferLetterServiceHelper.statusOf(offer.getDynamicObject("offerletter"), "datastatus")
            == OfferLetterDataStatus.VALID.getCode();
    }
}
