/* Stand-in for the host platform: the open forms of the session, by page id. */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public final class SessionManager {

    private static SessionManager current = new SessionManager();

    private final Map<String, IFormView> views = new HashMap<>();

    public static SessionManager getCurrent() {
        return current;
    }

    static void reset() {
        current = new SessionManager();
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public void put(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }
}
