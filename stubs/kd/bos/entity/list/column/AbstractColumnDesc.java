/* Stand-in for the host platform: a column of a list, by its field key. */
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {

    private final String fieldKey;

    protected AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
