/*
 * Small static checks on offer-related DynamicObjects: whether an abandon reason is the preset
 * "other" entry, whether a property exists, whether a probation term was agreed and whether a
 * candidate file is in process, plus building a select-field string.
 */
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
        // Compares the reason's id with the preset id, and a null reason counts as not "other".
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

    /** 候选人档案状态（filestatus）：流程中 */
    public static final String APP_FILE_IN_PROCESS = "1";

    /**
     * 查询Offer的字段：id和给出的字段
     */
    public static String getSelectProperties(String[] properties) {
        // For {"name","status"} this gives "id,name,status", and an empty array gives "id,".
        return "id," + String.join(",", properties);
    }

    /**
     * 候选人档案是否为“流程中”
     */
    public static boolean checkAppFileInProcess(DynamicObject appFile) {
        // A null file counts as not in process, and the constant is compared first so a null
        // filestatus is also false.
        return appFile != null && APP_FILE_IN_PROCESS.equals(appFile.getString("filestatus"));
    }
}
