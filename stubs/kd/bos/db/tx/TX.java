/* Stand-in for the host platform: a transaction over the store; a rollback restores what the store held at its start. */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class TX {

    private static int depth;
    private static boolean rollback;
    private static Map<String, Map<Long, DynamicObject>> snapshot;

    private TX() {
    }

    /** Joins the running transaction or starts one. */
    public static TXHandle required() {
        if (depth++ == 0) {
            rollback = false;
            snapshot = DataStore.get().snapshot();
        }
        return new TXHandle();
    }

    static void markRollback() {
        rollback = true;
    }

    static void end() {
        if (--depth == 0 && rollback) {
            DataStore.get().restore(snapshot);
        }
    }
}
