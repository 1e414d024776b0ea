/* Stand-in for the host platform: rows of values for new entry rows, by field. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields = new ArrayList<>(Arrays.asList(fields));
    }

    public List<String> getFields() {
        return fields;
    }

    /** A row with one value for each field, in the order of the fields. */
    public void addRow(Object... values) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }

    public void set(String field, Object value, int row) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        while (rows.size() <= row) {
            rows.add(new HashMap<>());
        }
        rows.get(row).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    public Object getValue(String field, int row) {
        return rows.get(row).get(field);
    }
}
