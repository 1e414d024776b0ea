/* Stand-in for the host platform: a click on a link cell of a list; cancelling stops the host opening the bill. */
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private final String fieldName;
    private final int rowIndex;
    private boolean cancel;

    public HyperLinkClickArgs(String fieldName, int rowIndex) {
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
