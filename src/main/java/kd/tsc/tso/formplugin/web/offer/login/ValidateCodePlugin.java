/*
 * Responds only to the validateCode custom event. Other events return before the base handler
 * runs; a match runs the base handler and then getVerifyCode on this view.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import kd.bos.form.events.CustomEventArgs;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @description: 获取验证码
 */
public class ValidateCodePlugin extends AbstractOfferDynamicFramePlugin {
    private static final String LISTEN_EVENT = "validateCode";

    @Override
    public void customEvent(CustomEventArgs eventArgs) {
        if (!LISTEN_EVENT.equals(eventArgs.getEventName())) {
            return;
        }
        super.customEvent(eventArgs);
        this.getVerifyCode(this.getView());
    }
}
