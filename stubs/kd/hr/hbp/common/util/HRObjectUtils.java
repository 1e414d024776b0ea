/* Stand-in for the host platform: emptiness of a value: null, blank text, zero, no rows, or an unsaved entity. */
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof DynamicObject) {
            return isEmpty(((DynamicObject) value).getPkValue());
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
