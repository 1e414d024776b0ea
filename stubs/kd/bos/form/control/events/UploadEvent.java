/* Stand-in for the host platform: files uploaded to or removed from an attachment panel. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    /** The files, each a map with uid, name, url and size. */
    public Object[] getUrls() {
        return urls;
    }
}
