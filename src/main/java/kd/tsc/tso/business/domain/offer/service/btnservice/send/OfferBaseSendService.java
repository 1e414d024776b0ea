package kd.tsc.tso.business.domain.offer.service.btnservice.send;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 发送Offer：审批通过且Offer Letter未发送的Offer可以发送
 */
public class OfferBaseSendService extends AbstractOfferBtnService {

    private static final OfferBaseSendService INSTANCE = new OfferBaseSendService();

    public static OfferBaseSendService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        if (OfferStatusUtil.getOfferStatus(offer) != OfferStatus.APPLY_PASS) {
            return OfferErrorEnum.SEND_ERR_001;
        }
        return verifyLetter(offer, letter -> OfferLetterServiceHelper.statusOf(letter, "letterstatus")
            != OfferLetterStatus.ALR_SEND.getCode(), OfferErrorEnum.SEND_ERR_002);
    }
}
