/*
 * Stand-in for the host platform: the workflow service; process definitions are wf_procdef records (entitynumber),
 * the processes of bills gone to approval are wf_procinst records.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static Boolean existProcDefByEntityNumber(String entityNumber) {
        return !DataStore.get().query("wf_procdef", new QFilter("entitynumber", "=", entityNumber).toArray(), null).isEmpty();
    }

    /** A bill goes to approval: a process of its entity's definition, if one is stored, starts for it. */
    public static void startProcess(DynamicObject bill) {
        String entityNumber = bill.getDataEntityType().getName();
        if (existProcDefByEntityNumber(entityNumber)) {
            DynamicObject instance = DataStore.get().newObject("wf_procinst");
            instance.set("entitynumber", entityNumber);
            instance.set("businesskey", String.valueOf(bill.getPkValue()));
            instance.set("state", "running");
            DataStore.get().save(instance);
        }
    }

    /** Cancels the process instances of a bill (business key: its id); they are wf_procinst records (entitynumber, businesskey, state). */
    public static void cancelProcessInstances(String businessKey) {
        for (DynamicObject instance : DataStore.get().query("wf_procinst", new QFilter("businesskey", "=", businessKey).toArray(), null)) {
            instance.set("state", "cancelled");
            DataStore.get().save(instance);
        }
    }
}
