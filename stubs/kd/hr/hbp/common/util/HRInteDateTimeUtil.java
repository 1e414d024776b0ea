/* Stand-in for the host platform: formats a date as its field shows it: a date field by day, others to the second. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String field, Date date) {
        boolean byDay = "date".equals(DynamicObjectType.of(entityNumber).getFieldType(field));
        return new SimpleDateFormat(byDay ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
    }
}
