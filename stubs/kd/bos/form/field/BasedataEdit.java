/*
 * Stand-in for the host platform: a base-data field. A lookup fires beforeF7Select on its listeners and lists
 * the stored records of the referenced entity that their filters let through.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** The user opens the choice list: the records that may be picked. */
    public List<DynamicObject> lookup() {
        String entity = ((FormView) getView()).getModel().getRefEntity(getKey());
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, parameter);
        f7Listeners.forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            return Collections.emptyList();
        }
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        return DataStore.get().query(entity, filters.toArray(new QFilter[0]), "id");
    }
}
