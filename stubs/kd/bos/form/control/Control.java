/* Stand-in for the host platform: a control of a form, found by its key. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {

    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    /** Called by the runtime when the view creates the control. */
    public void init(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    /** Whether the form hides this control. */
    public boolean isInvisible() {
        return !((FormView) view).isVisible(key);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user's click: the listeners hear beforeClick and, unless it is cancelled, click. */
    public boolean fireClick() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        clickListeners.forEach(listener -> listener.beforeClick(before));
        if (before.isCancel()) {
            return false;
        }
        EventObject event = new EventObject(this);
        clickListeners.forEach(listener -> listener.click(event));
        return true;
    }
}
