/* Stand-in for the host platform: a row of a query result. */
package kd.bos.algo;

import java.util.Date;

public interface Row {

    Object get(String field);

    default String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    default Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }

    default Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).intValue();
    }

    default Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    default Date getDate(String field) {
        return (Date) get(field);
    }
}
