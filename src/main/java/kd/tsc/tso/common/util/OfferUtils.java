package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

/**
 * Offer工具类
 */
public final class OfferUtils {

    private OfferUtils() {
    }

    /**
     * 废弃原因是否为“其他”
     */
    public static boolean abandonReasonIsOth(DynamicObject abandonReason) {
        return abandonReason != null && abandonReason.getLong("id") == TSOPreDataEnum.ABANDONREASON_OTHER.getId();
    }

    /**
     * 实体是否有该属性
     */
    public static boolean checkHasProperty(DynamicObject dynamicObject, String property) {
        return dynamicObject.containsProperty(property);
    }

    /**
     * 是否约定了试用期
     */
    public static boolean hasPeriodTerm(DynamicObject dynamicObject) {
        return "1".equals(dynamicObject.getString("ishaveperiodterm"));
    }
}
