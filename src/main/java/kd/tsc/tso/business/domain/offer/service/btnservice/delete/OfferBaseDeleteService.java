/*
 * Implements the delete button: only Offers still waiting to be applied pass, and deleting sets
 * the isdelete flag, saves the Offers in one update and sends a delete message for those with
 * salary type 2.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 删除Offer：待申请的Offer可以删除，删除即标记为已删除
 */
public class OfferBaseDeleteService extends AbstractOfferBtnService {

    private static final OfferBaseDeleteService INSTANCE = new OfferBaseDeleteService();

    public static OfferBaseDeleteService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        return OfferStatusUtil.getOfferStatus(offer) == OfferStatus.PRE_APPLY ? null : OfferErrorEnum.DELETE_ERR_001;
    }

    /**
     * 删除校验通过的Offer，并通知薪酬系统
     *
     * @return 是否删除成功
     */
    public boolean deleteOfferAndSendMq(List<Long> passIds, String operateName) {
        List<DynamicObject> offers = loadOffers(passIds);
        if (offers.isEmpty()) {
            return false;
        }
        // Soft delete: the records stay, and the base canExecute later reports them as
        // OFFER_NOT_EXIST.
        offers.forEach(offer -> offer.set("isdelete", Boolean.TRUE));
        OfferServiceHelper.getInstance().update(offers.toArray(new DynamicObject[0]));
        // Uses the Offers already in memory rather than reloading them.
        sendSalaryMq(offers, "delete");
        return true;
    }
}
