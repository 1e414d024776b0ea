/* Replacement of the recruitment base-data app: the organisation structure, read from the store (bos_org). */
package kd.tsc.tsrbd.business.application.external.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class BizOrgUnitService {

    private BizOrgUnitService() {
    }

    /** The root of the administrative organisation view: the organisation without a parent. */
    public static Long getView24RootOrgId() {
        List<DynamicObject> roots = DataStore.get().query("bos_org", new QFilter("parent", "is null", null).toArray(), "id");
        return roots.isEmpty() ? null : roots.get(0).getLong("id");
    }
}
