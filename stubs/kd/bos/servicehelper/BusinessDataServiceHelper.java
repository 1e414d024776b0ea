/* Stand-in for the host platform: creates entities of a type and loads them from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return DataStore.get().newObject(entity);
    }
}
