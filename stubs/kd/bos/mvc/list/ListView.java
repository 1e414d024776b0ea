/* Stand-in for the host platform: an open list of the stored rows of its entity, with the user's selection. */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<DynamicObject> rows;

    public ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    @Override
    protected void start() {
        super.start();
        refresh();
    }

    /** Lists the stored rows again. */
    @Override
    public void refresh() {
        rows = DataStore.get().query(meta.getEntity(), null, null);
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The user selects these rows by id. */
    public void select(long... ids) {
        selectedRows.clear();
        for (long id : ids) {
            selectedRows.add(new ListSelectedRow(id));
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
