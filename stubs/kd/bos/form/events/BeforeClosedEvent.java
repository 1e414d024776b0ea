/* Stand-in for the host platform: the event before a form closes; cancelling keeps it open. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private boolean cancel;
    private boolean skipNoField;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isSkipNoField() {
        return skipNoField;
    }

    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }
}
