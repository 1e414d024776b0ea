/* Replacement of the recruitment base-service app: show parameters of the host's forms. */
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class GenerateFormShowParamUtils {

    private GenerateFormShowParamUtils() {
    }

    /** The host's operation-result form: a title and one line per failed bill. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> lines,
            boolean success) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("lines", new ArrayList<>(lines));
        parameter.setCustomParam("success", success);
        return parameter;
    }
}
