/* Replacement of the recruitment pre-hire app: the candidates' application files, stored as tspr_appfile. */
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class AppFileHelper {

    private AppFileHelper() {
    }

    /** The application file, or null when none is stored under that id. */
    public static DynamicObject queryOne(long id) {
        return DataStore.get().load("tspr_appfile", id);
    }

    /** The application file with the given fields; every field is loaded here. */
    public static DynamicObject queryOne(long id, String selectProperties) {
        return queryOne(id);
    }
}
