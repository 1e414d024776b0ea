/* Stand-in for the host platform: the workflow service; process definitions are wf_procdef records (entitynumber). */
package kd.bos.servicehelper.workflow;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static Boolean existProcDefByEntityNumber(String entityNumber) {
        return !DataStore.get().query("wf_procdef", new QFilter("entitynumber", "=", entityNumber).toArray(), null).isEmpty();
    }
}
