/* Stand-in for the host platform: queries and saves of one entity, through the store. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.get().load(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<DynamicObject> rows = DataStore.get().query(entityName, filters, null);
        return rows.toArray(new DynamicObject[0]);
    }

    public void update(DynamicObject[] objects) {
        DataStore.get().save(objects);
    }
}
