package kd.tsc.tso.business.domain.offer.service.btnservice.abandon;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 废弃Offer：校验和废弃
 */
public class OfferBaseAbandonService {

    private static final OfferBaseAbandonService INSTANCE = new OfferBaseAbandonService();

    private final HRBaseServiceHelper offerHelper = new HRBaseServiceHelper("tso_somk_offerbase");

    public static OfferBaseAbandonService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验选中的Offer能否废弃：已删除、已废弃、审批中和已终止的不能废弃
     */
    public OfferVerifyResult canExecute(List<Long> offerIds) {
        Map<Long, DynamicObject> offers = loadOffers(offerIds).stream()
            .collect(Collectors.toMap(offer -> offer.getLong("id"), Function.identity()));
        OfferVerifyResult result = new OfferVerifyResult();
        for (Long offerId : offerIds) {
            DynamicObject offer = offers.get(offerId);
            OfferErrorEnum error = verifyOffer(offer);
            if (error == null) {
                result.getPassIds().add(offerId);
            } else {
                result.getFailInfos().add(new VerifyOfferFailedInfo(offerId, offer == null ? "" : offer.getString("number"), error));
            }
        }
        return result.judge();
    }

    private OfferErrorEnum verifyOffer(DynamicObject offer) {
        if (offer == null || offer.getBoolean("isdelete")) {
            return OfferErrorEnum.OFFER_NOT_EXIST;
        }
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
        if (offers.isEmpty() || abandonBO == null) {
            return false;
        }
        DynamicObject abandonStatus = new HRBaseServiceHelper("tso_offerstatus").queryOne(OfferStatus.ALR_DISCARD.getCode());
        for (DynamicObject offer : offers) {
            offer.set("status", abandonStatus);
            offer.set("abandonreason", abandonBO.getAbandonReason());
            offer.set("abandondesc", abandonBO.getAbandonReasonDesc());
        }
        offerHelper.update(offers.toArray(new DynamicObject[0]));
        return true;
    }

    private List<DynamicObject> loadOffers(List<Long> offerIds) {
        return Arrays.asList(offerHelper.loadDynamicObjectArray(new QFilter("id", "in", offerIds).toArray()));
    }
}
