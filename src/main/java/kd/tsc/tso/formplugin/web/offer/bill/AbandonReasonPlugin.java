/*
 * Backs the dialog where a user types an abandonment reason and confirms it. The opener passes up
 * to three custom parameters: "secondValidatorClass", "confirmTipMultiLang" and "formId". The flow
 * is save, then an optional validator, then a confirm box. On the box's callback, the permission
 * for the caller's form is checked. If the user chose Yes, the reason goes back to the parent view
 * and the dialog closes.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.StringUtils;

public class AbandonReasonPlugin extends HRDynamicFormBasePlugin {
    /**
     * Field whose value is returned to the parent as the abandonment reason.
     */
    private static String KEY_ABANDON_DESC = "abandondesc";
    /**
     * Button key registered for clicks in registerListener.
     */
    private static String KEY_BTN_OK = "btn_ok";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // When the parameter is absent, the string concatenation below yields the text "null".
        // Validation then runs only if the factory still returns a non-null validator.
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.
                getSecondValidatorInterface(secondValidatorClass + "");
        if(secondValidatorInterface!=null){
            // The validator receives the view, the event args and the operation key "save".
            secondValidatorInterface.doValidator(this.getView(),args,"save");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // Only the save operation leads to the confirm box.
        if(StringUtils.equals(key,"save")){
            Object tipMsg = this.getView().getFormShowParameter().getCustomParam("confirmTipMultiLang");
            // Without a custom tip from the opener, the default abandon-change-bill confirm text
            // is used.
            tipMsg = tipMsg!=null?tipMsg:OfferAbandonMultiLangConstants.abandonChangeBillConfirmBox();
            // The callback id "abandonBillConfirm" routes the user's answer back to
            // confirmCallBack on this plugin.
            this.getView().showConfirm(tipMsg.toString(),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("abandonBillConfirm",this));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BTN_OK);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("abandonBillConfirm".equals(callBackId)) {
            // 下面进行 “废弃”权限校验
            if (!verifyHasPerm()) {
                return;
            }
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                // The returned value reaches OfferBillBtnAbandonPlugin.closedCallBack. There, a
                // null value (for example, an empty description) skips all status writes.
                this.getView().returnDataToParent(this.getModel().getValue(KEY_ABANDON_DESC));
                this.getView().close();
            }
        }
    }

    private boolean verifyHasPerm() {
        // Expects the opener to set "formId"; both openers in OfferBillBtnAbandonPlugin do so.
        String sourceFormId=this.getView().getFormShowParameter().getCustomParam("formId").toString();
        // Checks the "bar_abandon" permission item for the source form under the current request's
        // org.
        if (!OfferPermService.getInstance().verifyHasPerm("bar_abandon",sourceFormId, TSCRequestContext.getOrgId())) {
            String msg = "";
            // The message is chosen by the source form. "tso_changeletterbill" gets the
            // Offer-management text, and every other form, such as "tso_somk_offerapproveinfo",
            // gets the Offer-application text.
            if("tso_changeletterbill".equals(sourceFormId)){
                msg = ResManager.loadKDString("您没有Offer管理的“废弃”功能权限，请联系管理员。",
                        "OfferBtnAbandonPlugin_0", "tsc-tso-formplugin");
            }else{
                msg = ResManager.loadKDString("您没有Offer申请单的“废弃”权限，请联系管理员。",
                        "OfferBillBtnAbandonPlugin_11", "tsc-tso-formplugin");
            }
            this.getView().showTipNotification(msg);
            // Returning false stops confirmCallBack before it reads the result.
            return false;
        }
        return true;
    }
}
