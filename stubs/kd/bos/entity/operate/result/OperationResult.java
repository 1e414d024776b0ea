/* Stand-in for the host platform: the outcome of an operation. */
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success = true;
    private boolean showMessage = true;
    private boolean needWfAssignPersons;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Whether the host shows its own message for the outcome. */
    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    /** Whether the workflow waits for the user to pick the approvers. */
    public boolean isNeedWfAssignPersons() {
        return needWfAssignPersons;
    }
}
