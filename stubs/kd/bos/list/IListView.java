/* Stand-in for the host platform: an open list. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    ListSelectedRow getCurrentSelectedRowInfo();

    void refresh();

    void clearSelection();

    /** The rows of the current page, in their order. */
    ListSelectedRowCollection getCurrentListAllRowCollection();
}
