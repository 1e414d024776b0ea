/* Stand-in for the host platform: creates entities of a type and loads them from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return DataStore.get().newObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.get().load(entity, pk);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return DataStore.get().query(entity, filters, null).toArray(new DynamicObject[0]);
    }
}
