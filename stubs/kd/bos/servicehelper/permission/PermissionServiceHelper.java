/*
 * Stand-in for the host platform: authorisation. It grants every permission item unless the store holds a
 * bos_permrefusal record (userid, 0 for every user; entity; permitem) that withholds it.
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        QFilter refusal = new QFilter("userid", "in", new Object[]{userId, 0L}).and("entity", "=", entityNumber)
            .and("permitem", "=", permItemId);
        return DataStore.get().query("bos_permrefusal", refusal.toArray(), null).isEmpty();
    }
}
