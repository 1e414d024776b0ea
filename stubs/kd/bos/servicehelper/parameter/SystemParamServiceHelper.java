/*
 * Stand-in for the host platform: application parameters, kept in the store as entity bos_appparam
 * (appid, orgid, key, value); a parameter set for no organisation holds for all of them.
 */
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        QFilter filter = new QFilter("appid", "=", appParam.getAppId()).and("key", "=", key)
                .and(new QFilter("orgid", "=", appParam.getOrgId()).or("orgid", "=", 0L));
        List<DynamicObject> params = DataStore.get().query("bos_appparam", filter.toArray(), "orgid desc");
        return params.isEmpty() ? null : params.get(0).get("value");
    }
}
