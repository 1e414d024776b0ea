/*
 * Stand-in for the host platform: an attachment panel; an upload is temporary until the bill binds it or the host
 * saves the bill. A read-only panel takes no upload or removal.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class AttachmentPanel extends Control {

    private final List<UploadListener> listeners = new ArrayList<>();
    private List<Map<String, Object>> attachments = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void bindData(List<Map<String, Object>> data) {
        attachments = new ArrayList<>(data);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    /** The user uploads a file; null when the panel is read-only. */
    public Map<String, Object> upload(String fileName) {
        if (!((FormView) getView()).isEnable(getKey())) {
            return null;
        }
        Map<String, Object> file = new HashMap<>();
        String uid = "rc-upload-" + DataStore.get().newId();
        file.put("uid", uid);
        file.put("name", fileName);
        file.put("url", "tempfile/download.do?id=" + uid);
        file.put("size", 0L);
        attachments.add(file);
        UploadEvent event = new UploadEvent(this, new Object[]{file});
        listeners.forEach(listener -> listener.afterUpload(event));
        return file;
    }

    /** The user removes a file from the panel. */
    public void remove(String uid) {
        if (!((FormView) getView()).isEnable(getKey())) {
            return;
        }
        Object[] removed = attachments.stream().filter(file -> uid.equals(file.get("uid"))).toArray();
        attachments.removeIf(file -> uid.equals(file.get("uid")));
        UploadEvent event = new UploadEvent(this, removed);
        listeners.forEach(listener -> listener.remove(event));
    }
}
