/* Stand-in for the host platform: the filters and order of a list's query, or of a filter field's choices. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {

    private final String fieldName;
    private final List<QFilter> qFilters;
    private List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;

    public SetFilterEvent(String fieldName, List<QFilter> qFilters) {
        this.fieldName = fieldName;
        this.qFilters = qFilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The filters the user set in the filter bar, and the list's own. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
