/*
 * Stand-in for the host platform: an open list. It lists the stored rows of its entity through the filters of
 * its show parameter, its filter bar and its plug-ins' setFilter, has the plug-ins format the cells, and keeps
 * the user's selection in its grid billlistap.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private static final String GRID = "billlistap";

    private final Map<String, Object> filterValues = new LinkedHashMap<>();
    private List<IListColumn> columns = new ArrayList<>();

    public ListView(FormShowParameter parameter, FormMeta meta, FormView parent) {
        super(parameter, meta, parent);
    }

    private void fireList(java.util.function.Consumer<IListPlugin> event) {
        fire((IFormPlugin plugin) -> {
            if (plugin instanceof IListPlugin) {
                event.accept((IListPlugin) plugin);
            }
        });
    }

    @Override
    protected Control createControl(String key) {
        if (!GRID.equals(key)) {
            return super.createControl(key);
        }
        BillList grid = new BillList();
        grid.init(key, this);
        return grid;
    }

    private BillList grid() {
        return getControl(GRID);
    }

    /** The filter bar with its defaults, then the columns. */
    @Override
    protected void initData() {
        super.initData();
        List<FilterColumn> filterColumns = meta.getFilters().stream().map(FilterColumn::new).collect(Collectors.toList());
        FilterContainerInitArgs filterInit = new FilterContainerInitArgs(filterColumns);
        fireList(plugin -> plugin.filterContainerInit(filterInit));
        filterColumns.stream().filter(column -> column.getDefaultValue() != null)
            .forEach(column -> filterValues.put(column.getFieldName(), column.getDefaultValue()));
        columns = meta.getColumns().stream().map(ListView::column).collect(Collectors.toList());
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(columns);
        fireList(plugin -> plugin.beforeCreateListColumns(columnsArgs));
    }

    private static IListColumn column(String key) {
        return new IListColumn() {
            private boolean fixed;

            @Override
            public String getListFieldKey() {
                return key;
            }

            @Override
            public void setFixed(boolean fixed) {
                this.fixed = fixed;
            }

            @Override
            public boolean isFixed() {
                return fixed;
            }
        };
    }

    /** Lists the rows: the show parameter's, the filter bar's and the plug-ins' filters, in the plug-ins' order. */
    @Override
    protected void bindData() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        filterValues.forEach((field, value) -> filters.add(new QFilter(filterProperty(field), "=", value)));
        SetFilterEvent setFilter = new SetFilterEvent(null, filters);
        fireList(plugin -> plugin.setFilter(setFilter));
        List<QFilter> all = new ArrayList<>(setFilter.getQFilters());
        all.addAll(setFilter.getCustomQFilters());
        // All matching rows come back from one query with no paging, and that full list is also
        // what beforePackageData sees; the platform's list reads its rows one page at a time.
        List<DynamicObject> rows = DataStore.get().query(meta.getEntity(), all.toArray(new QFilter[0]), setFilter.getOrderBy());
        DynamicObjectCollection page = new DynamicObjectCollection(null, null);
        page.addAll(rows);
        BeforePackageDataEvent beforePackage = new BeforePackageDataEvent(page);
        fireList(plugin -> plugin.beforePackageData(beforePackage));
        List<String> keys = columns.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
        grid().bind(rows, keys, event -> fireList(plugin -> plugin.packageData(event)));
    }

    /** A filter field shown by a base-data property ("offerletter.letterstatus.number") takes the base data's id. */
    private String filterProperty(String field) {
        String[] path = field.split("\\.");
        DynamicObjectType type = DynamicObjectType.of(meta.getEntity());
        int refs = 0;
        while (refs < path.length - 1 && type.getRefEntity(path[refs]) != null) {
            type = DynamicObjectType.of(type.getRefEntity(path[refs++]));
        }
        return refs == 0 ? field : String.join(".", Arrays.copyOf(path, refs));
    }

    @Override
    protected Object bindSource() {
        return grid();
    }

    @Override
    public void refresh() {
        bindData();
        fire(plugin -> plugin.afterBindData(new EventObject(grid())));
    }

    @Override
    protected void doHostPart(String type) {
        ListSelectedRow current = getCurrentSelectedRowInfo();
        switch (type) {
            case "refresh":
                refresh();
                break;
            // Delete removes the selected rows from the store at once, without running any
            // operation plug-ins or validation, unlike the platform's delete operation, which runs
            // both before removing anything.
            case "delete":
                DataStore.get().delete(meta.getEntity(), getSelectedRows().stream()
                    .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
                refresh();
                break;
            case "new":
                openBill(null, false);
                break;
            case "modify":
                openBill(current.getPrimaryKeyValue(), false);
                break;
            case "copy":
                openBill(current.getPrimaryKeyValue(), true);
                break;
            default:
                super.doHostPart(type);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return grid().getSelectedRows();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return grid().getCurrentSelectedRowInfo();
    }

    @Override
    public void clearSelection() {
        grid().clearSelection();
    }

    // ---- what a user does and sees ----

    public List<DynamicObject> getRows() {
        return grid().getRows();
    }

    /** The shown value of a cell. */
    public Object getCell(long pk, String column) {
        return grid().getCell(pk, column);
    }

    /** The user selects these rows by id; the first becomes the current row. */
    public void select(long... ids) {
        grid().select(ids);
    }

    /** The user sets a value in the filter bar, or clears it with null. */
    public void setFilterValue(String field, Object value) {
        if (value == null) {
            filterValues.remove(field);
        } else {
            filterValues.put(field, value);
        }
        act(() -> {
            refresh();
            return null;
        });
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }

    /** The user opens the choices of a filter field: the filters the plug-ins set on them. */
    public List<QFilter> filterChoices(String field) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(field);
        fireList(plugin -> plugin.filterContainerBeforeF7Select(event));
        SetFilterEvent columnFilter = new SetFilterEvent(field, new ArrayList<>());
        fireList(plugin -> plugin.filterColumnSetFilter(columnFilter));
        List<QFilter> filters = new ArrayList<>(event.getQfilters());
        filters.addAll(event.getCustomQFilters());
        filters.addAll(columnFilter.getCustomQFilters());
        return filters;
    }

    /** The user clicks a link cell; unless a plug-in cancels, the row's bill opens. */
    public void clickHyperLink(long pk, String field) {
        act(() -> {
            select(pk);
            HyperLinkClickArgs args = new HyperLinkClickArgs(field, getRows().indexOf(getRows().stream()
                .filter(row -> row.getLong("id") == pk).findFirst().orElse(null)));
            fireList(plugin -> plugin.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                openRow(pk);
            }
            return null;
        });
    }

    /** The user opens a row: its bill shows. */
    public void openRow(long pk) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(meta.getBillForm());
        bill.setPkId(pk);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, bill);
        fireList(plugin -> plugin.beforeShowBill(event));
        showForm(bill);
    }

    @Override
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        getRows().forEach(row -> rows.add(new ListSelectedRow(row.getPkValue())));
        return rows;
    }
}
