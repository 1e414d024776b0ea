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

    public static String offerIsDelete() {
        return ResManager.loadKDString("Offer已被删除，请刷新数据。", "OfferMultilingualConstants_2", PROJECT);
    }
}
