/*
 * Stand-in for the host platform: queries and saves of one entity, through the store. The selected properties
 * are not narrowed: a query hands out whole copies.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.get().newObject(entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.get().load(entityName, pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        DynamicObject[] found = query(null, filters, "id");
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return DataStore.get().query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The rows as a query result of the selected fields, read with dotted paths. */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        // The algoKey argument is ignored in this stub; the platform's helper passes it on with
        // the query.
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
        return DataSet.of(DataStore.get().query(entityName, filters, orderBy).stream().map(row -> {
            Map<String, Object> values = new HashMap<>();
            fields.forEach(field -> {
                Object value = row.get(field);
                values.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            });
            return values;
        }).collect(Collectors.toList()));
    }

    public boolean isExists(QFilter[] filters) {
        return query(null, filters).length > 0;
    }

    public Object saveOne(DynamicObject object) {
        DataStore.get().save(object);
        return object.getPkValue();
    }

    public void save(DynamicObject[] objects) {
        DataStore.get().save(objects);
    }

    public void updateOne(DynamicObject object) {
        DataStore.get().save(object);
    }

    public void update(DynamicObject[] objects) {
        DataStore.get().save(objects);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.get().delete(entityName, Arrays.stream(query(null, filters)).map(DynamicObject::getPkValue)
            .collect(Collectors.toList()));
    }
}
