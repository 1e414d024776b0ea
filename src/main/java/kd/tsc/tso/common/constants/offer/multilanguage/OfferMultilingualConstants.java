/*
 * Collects localized texts shared by several offer features: verification code and SMS notices,
 * rejecting on the candidate's behalf, rejection results, missing or deleted data, salary formula
 * tips, the preview caption and the edit permission error. Each method loads its text through
 * ResManager on every call.
 */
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
        // MessageFormat groups numbers, so an Integer count of 1200 appears as 1,200 in the
        // prompt.
        return ResManager.loadKDString("确认代候选人拒绝选中的{0}条Offer吗？", "OfferMultilingualConstants_1", PROJECT);
    }

    public static String sendSmsSuccess() {
        return ResManager.loadKDString("验证码已发送，请注意查收短信。", "OfferMultilingualConstants_2", PROJECT);
    }

    /** 参数{0}为公司名称，用MessageFormat填充 */
    public static String rejectOfferSuccess() {
        // The text contains no ASCII apostrophes, so MessageFormat changes nothing except {0}.
        return ResManager.loadKDString("您已拒绝{0}的Offer。", "OfferMultilingualConstants_3", PROJECT);
    }

    public static String rejectConfirm() {
        return ResManager.loadKDString("拒绝后不能撤回，确认拒绝该Offer吗？", "OfferMultilingualConstants_4", PROJECT);
    }

    public static String offerLetterIdNotNull() {
        return ResManager.loadKDString("Offer Letter的id不能为空。", "OfferMultilingualConstants_5", PROJECT);
    }

    public static String offerIsDelete() {
        return ResManager.loadKDString("Offer已被删除，请刷新数据。", "OfferMultilingualConstants_6", PROJECT);
    }

    /** 试用期月薪按比例计算时的提示 */
    public static String getRatioFieldTip() {
        // For example, a regular monthly pay of 10000 with a ratio of 80% gives a probation
        // monthly pay of 8000.
        return ResManager.loadKDString("试用期月薪 = 转正月薪 × 试用期薪资比例", "OfferMultilingualConstants_7", PROJECT);
    }

    /** 试用期月薪按固定薪资计算时的提示 */
    public static String getFixedPayTip() {
        // For example, 6000 base pay plus 500 allowance plus 1500 performance pay gives a
        // probation monthly pay of 8000.
        return ResManager.loadKDString("试用期月薪 = 试用期基本工资 + 岗位津贴 + 绩效工资", "OfferMultilingualConstants_8", PROJECT);
    }

    public static String getPreviewText() {
        return ResManager.loadKDString("Offer Letter预览", "OfferMultilingualConstants_9", PROJECT);
    }

    public static String editOfferNoAuth() {
        return ResManager.loadKDString("当前用户没有编辑权限。", "OfferMultilingualConstants_10", PROJECT);
    }
}
