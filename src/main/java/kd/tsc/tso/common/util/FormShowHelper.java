/*
 * Builds a generic FormShowParameter from a form id, optional custom parameters, a show type and
 * an optional close callback.
 */
package kd.tsc.tso.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 页面的打开参数
 */
public final class FormShowHelper {

    private FormShowHelper() {
    }

    /**
     * @param customParams 自定义参数，可为null
     * @param closeCallBack 关闭回调，可为null
     */
    public static FormShowParameter createFormShowParameter(String formId, Map<String, Object> customParams,
        ShowType showType, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Null custom parameters are skipped, so the parameter keeps its own defaults instead of
        // being given null.
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.getOpenStyle().setShowType(showType);
        // The callback is set even when it is null, unlike the custom parameters.
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
