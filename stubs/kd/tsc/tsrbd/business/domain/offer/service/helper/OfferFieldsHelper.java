/* Replacement of the recruitment base-data app: the ${field} placeholders of a template and the values that fill them. */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;

public final class OfferFieldsHelper {

    private static final Pattern FIELD = Pattern.compile("\\$\\{([\\w.]+)}");

    private OfferFieldsHelper() {
    }

    /** The fields the content refers to, each once, in order. */
    public static List<String> getTemplateFields(String content) {
        List<String> fields = new ArrayList<>();
        Matcher matcher = FIELD.matcher(content == null ? "" : content);
        while (matcher.find()) {
            if (!fields.contains(matcher.group(1))) {
                fields.add(matcher.group(1));
            }
        }
        return fields;
    }

    /**
     * The text of each field of the data, the first data with a value winning: base data by name, amounts with
     * the yuan sign, dates as their field shows them.
     */
    public static Map<String, String> getOfferTemplateMap(List<DynamicObject> dataEntities) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject data : dataEntities) {
            String entity = data.getDataEntityType().getName();
            for (String field : data.getDataEntityType().getFieldTypes().keySet()) {
                Object value = data.get(field);
                String text = value instanceof DynamicObject ? ((DynamicObject) value).getString("name")
                    : value instanceof Date ? HRInteDateTimeUtil.formatDate(entity, field, (Date) value)
                    : value instanceof BigDecimal && "amount".equals(data.getDataEntityType().getFieldType(field))
                    ? "\uffe5" + ((BigDecimal) value).stripTrailingZeros().toPlainString()
                    : value instanceof List || value == null ? null : value.toString();
                if (text != null && !text.isEmpty()) {
                    values.putIfAbsent(field, text);
                }
            }
        }
        return values;
    }
}
