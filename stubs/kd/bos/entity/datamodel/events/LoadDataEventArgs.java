/* Stand-in for the host platform: the event that loads a stored bill into a form. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class LoadDataEventArgs extends EventObject {

    private boolean cancel;

    public LoadDataEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
