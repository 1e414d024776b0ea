/*
 * Supplies localized texts for submitting an offer: success and failure, the
 * incomplete-information error, and field checks for the phone number, email, planned start date
 * and salary type.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 提交的多语言文本
 */
public final class OfferSubmitMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferSubmitMultiLangConstants() {
    }

    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功。", "OfferSubmitMultiLangConstants_0", PROJECT);
    }

    public static String submitFail() {
        return ResManager.loadKDString("提交失败。", "OfferSubmitMultiLangConstants_1", PROJECT);
    }

    /** 参数{0}为未填写的字段，用MessageFormat填充 */
    public static String infoNotIntegrate() {
        // {0} receives the missing field names, already joined into a single string.
        return ResManager.loadKDString("请填写完整的Offer信息：{0}。", "OfferSubmitMultiLangConstants_2", PROJECT);
    }

    public static String phoneError() {
        return ResManager.loadKDString("候选人手机号格式不正确。", "OfferSubmitMultiLangConstants_3", PROJECT);
    }

    public static String emailError() {
        return ResManager.loadKDString("候选人邮箱格式不正确。", "OfferSubmitMultiLangConstants_4", PROJECT);
    }

    /**
     * As worded, only dates before today are errors; a start date of today itself is allowed.
     */
    public static String employmentDateError() {
        return ResManager.loadKDString("拟入职日期不能早于今天。", "OfferSubmitMultiLangConstants_5", PROJECT);
    }

    public static String noSalaryType() {
        return ResManager.loadKDString("请选择定薪类型。", "OfferSubmitMultiLangConstants_6", PROJECT);
    }
}
