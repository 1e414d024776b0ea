/* Stand-in for the host platform: the event before an operation runs; cancelling stops it. */
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private final Object source;
    private boolean cancel;
    private String cancelMessage;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    /** The message the host shows when it stops the operation. */
    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
