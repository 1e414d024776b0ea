/*
 * Drives the SMS-code login page from client events. sendSms asks the login service to check the
 * conditions and reports the outcome to a custom control. loginOffer checks the letter's validity
 * date and the login conditions, then opens the letter full screen. Both paths build the same DTO
 * from the view's custom params, the entered phone_code and the cached auth code. Failures become
 * tip notifications, KDBizException failures also call getVerifyCode, and closing the letter form
 * refreshes the parent view.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import com.google.common.collect.Maps;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.login.OfferSmsLoginService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.dto.login.OfferSmsLoginDto;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @description: Offer 短信验证码登录
 */
public class OfferSmsLoginPlugin extends AbstractOfferDynamicFramePlugin {
    /**
     * These are static, so one service, helper and random source serve every plugin instance.
     */
    private static final OfferSmsLoginService smsLoginService = OfferSmsLoginService.Singleton.INSTANCE.getInstance();
    private static final OfferLetterServiceHelper offerLetterServiceHelper = OfferLetterServiceHelper.getInstance();
    private static final SecureRandom RANDOM = new SecureRandom();

    private void login() {
        // Holds the page's entered values and goes to checkLoginCondition together with the DTO.
        DynamicObject dynamicObject = this.getView().getModel().getDataEntity(true);
        OfferSmsLoginDto smsLoginDto = getSmsLoginDto(this.getView());
        try {
            DynamicObject offerLetter = offerLetterServiceHelper.loadSingle(smsLoginDto.getOfferLetterId());
            boolean hasValidDay = checkValidDay(offerLetter);
            // An expired letter refreshes the parent view with no message, while a date with 0
            // days left still passes.
            if (!hasValidDay) {
                getView().getParentView().invokeOperation("refresh");
                getView().sendFormAction(getView().getParentView());
            } else {
                smsLoginService.checkLoginCondition(dynamicObject, smsLoginDto);
                openOfferLetterForm(smsLoginDto.getOfferLetterId());
            }
        } catch (IllegalStateException e) {
            this.getView().showTipNotification(e.getMessage());
        } catch (KDBizException e) {
            getVerifyCode(this.getView());
            this.getView().showTipNotification(e.getMessage());
        }
    }

    private static boolean checkValidDay(DynamicObject offerLetter) {
        Date validtime = offerLetter.getDate("validtime");
        long validDay = OfferLetterServiceHelper.getInstance().checkValidDay(validtime);
        return validDay >= 0L;
    }

    private void sendSms() {
        DynamicObject dynamicObject = this.getView().getModel().getDataEntity(true);
        CustomControl smsControl = this.getView().getControl("send_sms_lap");
        //给插件返回一个值，让自定义的 mobile view 视图 js 获取到
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(8);
        // isSuccess starts true, and each failure branch sets it to false before calling setData,
        // so the control receives the failed outcome.
        dataMap.put("isSuccess", Boolean.TRUE);
        // Adds a random int to the current time in milliseconds, so the value varies from call to
        // call even when isSuccess does not.
        dataMap.put("randomNum", System.currentTimeMillis() + RANDOM.nextInt());
        OfferSmsLoginDto smsLoginDto = getSmsLoginDto(this.getView());
        try {
            // setData and the success message come after this check, so they run only if
            // checkSendSmsCondition returns normally.
            smsLoginService.checkSendSmsCondition(dynamicObject, smsLoginDto);
            smsControl.setData(dataMap);
            this.getView().showSuccessNotification(OfferMultilingualConstants.sendSmsSuccess());
        } catch (IllegalStateException e) {
            dataMap.put("isSuccess", Boolean.FALSE);
            smsControl.setData(dataMap);
            this.getView().showTipNotification(e.getMessage());
        } catch (KDBizException e) {
            dataMap.put("isSuccess", Boolean.FALSE);
            smsControl.setData(dataMap);
            getVerifyCode(this.getView());
            this.getView().showTipNotification(e.getMessage());
        } catch (Exception e) {
            dataMap.put("isSuccess", Boolean.FALSE);
            smsControl.setData(dataMap);
            this.getView().showTipNotification("system error");
        }
    }

    /**
     * Reads from the given view rather than this plugin's own view, so callers can build the DTO
     * for any view. A missing phone, offerid or letterid throws, as getCustomParam does.
     */
    public static OfferSmsLoginDto getSmsLoginDto(IFormView formView) {
        String offerPhone = getCustomParam(Param.PHONE.key, formView);
        Long offerId = getCustomParam(Param.OFFER_ID.key, formView);
        Long offerLetterId = getCustomParam(Param.OFFER_LETTER_ID.key, formView);
        // The suffix has the same letterid_phone form as the code-login DTO, for example 1001_P.
        return OfferSmsLoginDto.build()
            .setSmsCode(formView.getModel().getDataEntity(true).getString("phone_code"))
            .setCachedKeySuffix(offerLetterId + "_" + offerPhone)
            .setOfferId(offerId)
            .setOfferLetterId(offerLetterId)
            .setPhone(offerPhone)
            //验证码, 点击登录动作后从页面缓存中拿, 进入登录页面时, 通过后端返回验证码图片时同时把验证码放到了页面的缓存中
            .setAuthCodeCache(formView.getPageCache().get("OFFER_VERIFY_AUTH_CODE:"));
    }

    /**
     * Unlike the code-login page, the letter opens full screen with setSendToClient(true). The
     * close-callback id must match the one checked in closedCallBack.
     */
    private void openOfferLetterForm(long offerLetterId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tso_offerletterbill");
        formShowParameter.setSendToClient(true);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("letterid", offerLetterId);
        formShowParameter.setShowFullScreen(true);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "offerLetterBillClose"));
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
     * Only sendSms and loginOffer are handled; any other event name does nothing here.
     */
    @Override
    public void customEvent(CustomEventArgs ex) {
        if ("sendSms".equals(ex.getEventName())) {
            this.sendSms();
        } else if ("loginOffer".equals(ex.getEventName())) {
            this.login();
        }
    }

    /**
     * Uses the same keys as OfferCodeLoginPlugin.RequestParam. getSmsLoginDto reads PHONE,
     * OFFER_ID and OFFER_LETTER_ID.
     */
    public enum Param {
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

        Param(String key) {
            this.key = key;
        }
    }

}
