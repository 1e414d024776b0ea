/* Stand-in for the host platform: an entry shown as cards; clicking a card makes its row the current one. */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.mvc.form.FormView;

public class CardEntry extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final Map<String, Boolean> childVisible = new HashMap<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void setChildVisible(boolean visible, int row, String[] keys) {
        for (String key : keys) {
            childVisible.put(row + ":" + key, visible);
        }
    }

    /** Whether a control of a card shows; controls are shown unless hidden. */
    public boolean isChildVisible(int row, String key) {
        return childVisible.getOrDefault(row + ":" + key, true);
    }

    public List<Control> getItems() {
        return new ArrayList<>();
    }

    /** The user clicks a card. */
    public void clickRow(int row) {
        ((FormView) getView()).getModel().setEntryCurrentRowIndex(getKey(), row);
        RowClickEvent event = new RowClickEvent(this, row);
        rowClickListeners.forEach(listener -> listener.entryRowClick(event));
    }
}
