/* Replacement of the recruitment base-service app: show parameters of bills and base data, with their custom params and close callback. */
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class FormShowHelper {

    private FormShowHelper() {
    }

    public static BillShowParameter createBillShowParameter(String formId, Map<String, Object> customParams,
            ShowType showType, CloseCallBack closeCallBack) {
        return init(new BillShowParameter(), formId, customParams, showType, closeCallBack);
    }

    public static BaseShowParameter createBaseFormShowParameter(String formId, Map<String, Object> customParams,
            ShowType showType, CloseCallBack closeCallBack) {
        return init(new BaseShowParameter(), formId, customParams, showType, closeCallBack);
    }

    private static <T extends FormShowParameter> T init(T parameter, String formId, Map<String, Object> customParams,
            ShowType showType, CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
