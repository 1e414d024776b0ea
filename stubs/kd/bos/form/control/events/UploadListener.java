/* Stand-in for the host platform: hears uploads and removals of an attachment panel. */
package kd.bos.form.control.events;

public interface UploadListener {

    default void afterUpload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
