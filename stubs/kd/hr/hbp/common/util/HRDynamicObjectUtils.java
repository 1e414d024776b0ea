/* Stand-in for the host platform: copies the values of one data entity onto the same-named fields of another. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Every field of source that target declares, but the primary key. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().keySet().stream()
            .filter(key -> !"id".equals(key) && target.getDataEntityType().getFieldType(key) != null)
            .forEach(key -> target.set(key, source.get(key)));
    }
}
