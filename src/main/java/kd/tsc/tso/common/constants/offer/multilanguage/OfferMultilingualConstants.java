package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer通用的多语言文本
 */
public final class OfferMultilingualConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferMultilingualConstants() {
    }

    public static String getVerifyCodeError() {
        return ResManager.loadKDString("获取验证码失败，请刷新后重试。", "OfferMultilingualConstants_0", PROJECT);
    }

    /** 参数{0}为Offer条数，用MessageFormat填充 */
    public static String replaceConfirm() {
        return ResManager.loadKDString("确认代候选人拒绝选中的{0}条Offer吗？", "OfferMultilingualConstants_1", PROJECT);
    }

    /** 试用期月薪按比例计算时的提示 */
    public static String getRadiofieldTip() {
        return ResManager.loadKDString("试用期月薪 = 转正月薪 × 试用期薪资比例", "OfferMultilingualConstants_2", PROJECT);
    }

    /** 试用期月薪按固定薪资计算时的提示 */
    public static String getFixedPayTip() {
        return ResManager.loadKDString("试用期月薪 = 试用期基本工资 + 岗位津贴 + 绩效工资", "OfferMultilingualConstants_3", PROJECT);
    }
}
