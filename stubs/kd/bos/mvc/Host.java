/*
 * Stand-in for the host platform: the entry of a user session. It starts the store with the preset data and opens
 * forms; everything after that goes through the views, as a user would.
 */
package kd.bos.mvc;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

public final class Host {

    private Host() {
    }

    /** A new session on a store that holds only the preset data. */
    public static void start() {
        DataStore.reset();
    }

    public static FormView open(FormShowParameter parameter) {
        return FormView.open(parameter, null);
    }

    public static ListView openList(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(FormMeta.get(formId).getEntity());
        return (ListView) open(parameter);
    }
}
