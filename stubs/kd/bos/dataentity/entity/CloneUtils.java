/* Stand-in for the host platform: deep copies of data entities, optionally without primary keys. */
package kd.bos.dataentity.entity;

public class CloneUtils {

    private final boolean clearPrimaryKeyValue;

    /**
     * Ignores onlyDbProperty; the platform class copies only stored properties when it is true.
     */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(Object dataEntity) {
        DynamicObject copy = ((DynamicObject) dataEntity).copy();
        if (clearPrimaryKeyValue) {
            clearPk(copy);
        }
        return copy;
    }

    private static void clearPk(DynamicObject object) {
        object.set("id", 0L);
        object.getValues().values().stream().filter(value -> value instanceof DynamicObjectCollection)
            .forEach(rows -> ((DynamicObjectCollection) rows).forEach(CloneUtils::clearPk));
    }
}
