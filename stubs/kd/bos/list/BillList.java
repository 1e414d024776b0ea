/*
 * Stand-in for the host platform: the grid of a list. It holds the rows that its form listed, each cell as
 * formatted by the plug-ins and the package-data listeners, the user's selection and the current row.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private final Map<Object, Map<String, Object>> cells = new HashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private FilterParameter filterParameter;
    private List<DynamicObject> rows = new ArrayList<>();
    private List<CellStyle> cellStyles = new ArrayList<>();
    private ListSelectedRow currentRow;

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        this.cellStyles = cellStyles;
    }

    /** Shows the rows: each cell of the columns is formatted by the plug-ins, then by the listeners. */
    public void bind(List<DynamicObject> listed, List<String> columns, Consumer<PackageDataEvent> plugins) {
        rows = listed;
        cells.clear();
        for (DynamicObject row : listed) {
            Map<String, Object> rowCells = new HashMap<>();
            for (String column : columns) {
                PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column) { }, row, row.get(column));
                plugins.accept(event);
                packageDataListeners.forEach(listener -> listener.accept(event));
                rowCells.put(column, event.getFormatValue());
            }
            cells.put(row.getPkValue(), rowCells);
        }
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The shown value of a cell. */
    public Object getCell(Object pk, String column) {
        return cells.get(pk).get(column);
    }

    /** The user selects these rows by id; the first becomes the current row. */
    public void select(long... ids) {
        selectedRows.clear();
        for (long id : ids) {
            selectedRows.add(new ListSelectedRow(id));
        }
        currentRow = selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public void clearSelection() {
        select();
    }
}
