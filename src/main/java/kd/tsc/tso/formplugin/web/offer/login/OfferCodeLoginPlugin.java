/*
 * Handles password-code login for an offer: clicking btn_login builds a DTO from the page's custom
 * params and the entered login_code, loads the offer letter and checks its validity date. An
 * expired letter only refreshes the parent view. A valid one must pass the service's limit check
 * and code check before the letter opens as a modal form in view status. Any KDBizException from
 * these steps is shown as an error notification. Closing the letter form refreshes the parent view
 * again through closedCallBack.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.login.OfferCodeLoginService;
import kd.tsc.tso.common.dto.login.OfferCodeLoginDto;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

public class OfferCodeLoginPlugin extends AbstractOfferDynamicFramePlugin {


    private final OfferCodeLoginService codeLoginService = OfferCodeLoginService.Singleton.INSTANCE.getInstance();
    private final OfferLetterServiceHelper offerLetterServiceHelper = OfferLetterServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btn_login gets a listener here, and click returns early for any other key.
        addClickListeners("btn_login");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button loginButton = (Button) evt.getSource();
        if (!loginButton.getKey().equals("btn_login")) {
            return;
        }

        OfferCodeLoginDto codeLoginDto = getCodeLoginDto();
        try {
            DynamicObject offerLetter = offerLetterServiceHelper.loadSingle(codeLoginDto.getOfferLetterId());
            boolean hasValidDay = checkValidDay(offerLetter);
            // An expired letter shows no error; the parent view is refreshed and sendFormAction
            // sends that action to it from this view's request.
            if(!hasValidDay){
                getView().getParentView().invokeOperation("refresh");
                getView().sendFormAction(getView().getParentView());
            }else{
                // checkLimitCondition runs before checkCode; if it throws, the code is never
                // checked and the catch below shows the message.
                codeLoginService.checkLimitCondition(codeLoginDto.getCachedKeySuffix());
                codeLoginService.checkCode(codeLoginDto);
                openOfferLetterForm();
            }
        } catch (KDBizException e) {
            getView().showErrorNotification(e.getMessage());
        }
    }

    /**
     * A day count of zero or more from the helper counts as valid, so 0 passes and -1 fails.
     */
    private boolean checkValidDay(DynamicObject offerLetter) {
        Date validtime =  offerLetter.getDate("validtime");
        long validDay = OfferLetterServiceHelper.getInstance().checkValidDay(validtime);
        return validDay >= 0L;
    }

    /**
     * The suffix joins letter id and phone with an underscore, so letter 1001 and phone P give
     * 1001_P. A missing offerid or letterid fails when it is unboxed into long.
     */
    private OfferCodeLoginDto getCodeLoginDto() {
        String phone = getCustomParam(RequestParam.PHONE.key);
        long offerId = getCustomParam(RequestParam.OFFER_ID.key);
        long offerLetterId = getCustomParam(RequestParam.OFFER_LETTER_ID.key);
        return OfferCodeLoginDto.build()
                .setPhone(phone)
                .setOfferId(offerId)
                .setOfferLetterId(offerLetterId)
                .setCachedKeySuffix(offerLetterId + "_" + phone)
                .setVerifyCode(this.getModel().getDataEntity(true).getString("login_code"));
    }


    /**
     * The close-callback id must match the string tested in closedCallBack, or closing the letter
     * will not refresh the parent view.
     */
    private void openOfferLetterForm() {
        Long offerLetterId = getCustomParam(RequestParam.OFFER_LETTER_ID.key);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tso_offerletterbill");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("letterid", offerLetterId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "offerLetterBillClose"));
        formShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 详情页面点击关闭刷新登录之前的界面
     *
     * @param closedCallBackEvent 回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("offerLetterBillClose".equals(closedCallBackEvent.getActionId())) {
            getView().getParentView().invokeOperation("refresh");
            getView().sendFormAction(getView().getParentView());
        }
    }

    /**
     * Each constant's key names a custom parameter in the page's show parameters, read with
     * getCustomParam.
     */
    public enum RequestParam {
        /**
         * key: 密文参数KEY
         */
        KEY("key"),
        /**
         * offerid: Offer ID
         */
        OFFER_ID("offerid"),
        /**
         * letterid: offer letter ID
         */
        OFFER_LETTER_ID("letterid"),
        /**
         * type 密文中登录的类型
         */
        TYPE("type"),
        /**
         * candidatephone 候选人手机号
         */
        PHONE("candidatephone");

        private final String key;

        RequestParam(String key) {
            this.key = key;
        }
    }

}
