/*
 * Stand-in for the host platform: the entry of a user session. It starts the store with the preset data and opens
 * forms; everything after that goes through the views, as a user would.
 */
package kd.bos.mvc;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

public final class Host {

    private Host() {
    }

    /** A new session of the preset user on a store that holds only the preset data. */
    public static void start() {
        DataStore.reset();
        SessionManager.reset();
        RequestContext.reset();
        AppCache.reset();
    }

    public static FormView open(FormShowParameter parameter) {
        return FormView.open(parameter, null);
    }

    /** Opens a form with custom parameters. */
    public static FormView openForm(String formId, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(customParams);
        return open(parameter);
    }

    /** Opens a stored bill, or a new one when pkId is null. */
    public static FormView openBill(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return open(parameter);
    }

    public static ListView openList(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(FormMeta.get(formId).getBillForm());
        return (ListView) open(parameter);
    }
}
