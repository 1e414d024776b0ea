package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Offer状态工具类
 */
public final class OfferStatusUtil {

    private OfferStatusUtil() {
    }

    public static OfferStatus getOfferStatus(DynamicObject offer) {
        return OfferStatus.getByCode(offer.getLong("status.id"));
    }
}
