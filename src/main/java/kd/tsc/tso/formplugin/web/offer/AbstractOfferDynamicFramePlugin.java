/*
 * Shared helpers for offer form plugins. They read show parameters and model values, supply an
 * empty object when a related object is missing, load a verify code into the page cache and a
 * custom control, and collect the offer ids the form is working on. How the ids are collected
 * depends on whether the form was opened as a bill, as a list, or some other way.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tsrbs.common.utils.verifycode.dto.VerifyCodeDto;
import kd.tsc.tsrbs.common.utils.verifycode.service.VerifyCodeService;

public abstract class AbstractOfferDynamicFramePlugin extends HRDynamicFormBasePlugin {

    private static final Log logger = LogFactory.getLog(AbstractOfferDynamicFramePlugin.class);

    /**
     * Returns the show parameter's custom-parameter map as given, without copying it.
     */
    public final Map<String, Object> getCustomParams() {
        return this.getView().getFormShowParameter().getCustomParams();
    }

    public Object getElementValue(final String elementKey) {
        return this.getView().getModel()
                .getValue(elementKey);
    }

    public <T> T getCustomParam(final String key) {
        T customParam = this.getView().getFormShowParameter().getCustomParam(key);
        // Optional.of throws NullPointerException when the parameter is absent, so callers get an
        // exception rather than null.
        return Optional.of(customParam).get();
    }

    public static <T> T getCustomParam(final String key, IFormView formView) {
        T customParam = formView.getFormShowParameter().getCustomParam(key);
        // Same contract as the instance version, but it works on any view passed in.
        return Optional.of(customParam).get();
    }

    public static DynamicObject getDynamicObject(DynamicObject dynamicObject, String key) {
        // When the referenced object is missing, a new object is returned whose entity type is
        // taken from the given parent object, not from the key.
        return Optional.ofNullable(dynamicObject.getDynamicObject(key))
                .orElseGet(() -> createDynamicObject(dynamicObject));
    }

    public static DynamicObject getDynamicObject(IFormView formView) {
        return formView.getModel().getDataEntity(true);
    }


    public static DynamicObject createDynamicObject(DynamicObject dynamicObject) {
        return BusinessDataServiceHelper.newDynamicObject(dynamicObject.getDataEntityType().getName());
    }

    /**
     * 获取验证码，设置到页面缓存和自定义控件
     * @param view
     */
    public static void getVerifyCode(IFormView view){
        try {
            // A null argument is passed to the verify-code service. The auth code is cached under
            // the key "OFFER_VERIFY_AUTH_CODE:" and the whole DTO is pushed to the verify_code_lap
            // control.
            VerifyCodeDto verifyCode = VerifyCodeService.Singleton.INSTANCE.getInstance().getVerifyCode(null);
            view.getPageCache().put("OFFER_VERIFY_AUTH_CODE:",verifyCode.getAuthCode());
            CustomControl verifyControl =  view.getControl("verify_code_lap");
            verifyControl.setData(verifyCode);
        }catch (IOException e){
            // On IOException only an error tip is shown, and nothing is cached or set on the
            // control.
            view.showErrorNotification(OfferMultilingualConstants.getVerifyCodeError());
        }
    }

    /**
     * There are three sources. A bill gives its pkId, for example "1001" becoming [1001]. A list
     * gives every selected row's key. Any other form gives the model field offerid. An empty list
     * results when none of these yields a value.
     */
    protected List<Long> getSelectedOfferIdList() {
        List<Long> offerIds = new ArrayList<>();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter offerParameter = (BillShowParameter)formShowParameter;
            Object pkId = offerParameter.getPkId();
            if (Objects.nonNull(pkId)) {
                offerIds.add(Long.valueOf(pkId.toString()));
            }
        } else if (formShowParameter instanceof ListShowParameter) {
            IListView view = (IListView)getView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            // Each primary key is cast directly to Long, so the list keys must already be Long
            // objects.
            selectedRows.forEach(row -> offerIds.add((Long)row.getPrimaryKeyValue()));
        } else {
            Optional.ofNullable(getModel().getValue("offerid"))
                .ifPresent(offerId -> offerIds.add(Long.parseLong(offerId.toString())));
        }
        return offerIds;
    }



}
