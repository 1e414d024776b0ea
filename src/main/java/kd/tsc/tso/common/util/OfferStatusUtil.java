/*
 * Maps stored offer data to status enums: getOfferStatus looks up OfferStatus by the offer's
 * referenced status id, and getOfferAuditStatus matches an approval bill's billstatus code against
 * the OfferAuditStatus codes.
 */
package kd.tsc.tso.common.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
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

    /**
     * 审批单的单据状态，没有审批单或状态为空时为NULL
     */
    public static OfferAuditStatus getOfferAuditStatus(DynamicObject bill) {
        String billStatus = bill == null ? null : bill.getString("billstatus");
        // A null bill gives a null code, which no code's equals call matches, so the stream falls
        // back to OfferAuditStatus.NULL; the first matching code wins.
        return Arrays.stream(OfferAuditStatus.values()).filter(status -> status.getCode().equals(billStatus))
            .findFirst().orElse(OfferAuditStatus.NULL);
    }
}
