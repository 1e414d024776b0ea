/*
 * Supplies the localized texts for the candidate's side of an offer: the login link, graphic and
 * SMS verification codes, the login code and its attempt limit, and rejecting the offer. Each text
 * is loaded through ResManager on every call, and only the SMS content has a placeholder.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 候选人登录和拒绝Offer的多语言文本
 */
public final class OfferLoginMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferLoginMultiLangConstants() {
    }

    public static String linkInvalid() {
        return ResManager.loadKDString("链接已失效。", "OfferLoginMultiLangConstants_0", PROJECT);
    }

    public static String verifyCodeEmpty() {
        return ResManager.loadKDString("请输入图形验证码。", "OfferLoginMultiLangConstants_1", PROJECT);
    }

    public static String verifyCodeError() {
        return ResManager.loadKDString("图形验证码错误，请重新输入。", "OfferLoginMultiLangConstants_2", PROJECT);
    }

    public static String smsCodeEmpty() {
        return ResManager.loadKDString("请输入短信验证码。", "OfferLoginMultiLangConstants_3", PROJECT);
    }

    public static String smsCodeError() {
        return ResManager.loadKDString("短信验证码错误或已失效。", "OfferLoginMultiLangConstants_4", PROJECT);
    }

    /** 参数{0}为短信验证码，用MessageFormat填充 */
    public static String smsContent() {
        // Pass the code as a String. MessageFormat groups numeric arguments, so an Integer 123456
        // would be sent as 123,456.
        return ResManager.loadKDString("您的Offer登录验证码为{0}，请勿泄露给他人。", "OfferLoginMultiLangConstants_5", PROJECT);
    }

    public static String loginCodeError() {
        return ResManager.loadKDString("登录码错误，请重新输入。", "OfferLoginMultiLangConstants_6", PROJECT);
    }

    /**
     * OfferCodeLoginDto documents its cachedKeySuffix as the cache key suffix under which the
     * failure count is recorded.
     */
    public static String loginCodeLimit() {
        return ResManager.loadKDString("登录码错误次数过多，请联系招聘人员。", "OfferLoginMultiLangConstants_7", PROJECT);
    }

    public static String rejectReasonEmpty() {
        return ResManager.loadKDString("请选择拒绝原因。", "OfferLoginMultiLangConstants_8", PROJECT);
    }

    public static String offerReplied() {
        // One message covers both an offer that has already been answered and one that can no
        // longer be answered.
        return ResManager.loadKDString("该Offer已回复或不能回复，不能拒绝。", "OfferLoginMultiLangConstants_9", PROJECT);
    }
}
