/*
 * Supplies the localized texts for extending the latest reply date of an Offer Letter: a status
 * error, a confirmation prompt, a single-selection error, and failure and success results, each
 * loaded through ResManager on every call.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 延期回复Offer Letter的多语言文本
 */
public final class OfferDelayedReplyMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferDelayedReplyMultiLangConstants() {
    }

    public static String dataStatusError() {
        // This text covers a letter that has both timed out and become invalid. The status rule
        // for which letters may be extended is worded separately in
        // OfferErrorEnum.DELAYREPLY_ERR_001.
        return ResManager.loadKDString("Offer Letter已超时且已失效，不能延期回复。", "OfferDelayedReplyMultiLangConstants_0", PROJECT);
    }

    public static String confirmDelayedReplyOfferLetter() {
        return ResManager.loadKDString("确认延期Offer Letter的最晚回复日期吗？", "OfferDelayedReplyMultiLangConstants_1", PROJECT);
    }

    public static String onlyCanDelayedReplyOneOfferLetterError() {
        return ResManager.loadKDString("每次只能对一条Offer延期回复。", "OfferDelayedReplyMultiLangConstants_2", PROJECT);
    }

    public static String delayedReplyFail() {
        return ResManager.loadKDString("延期回复失败。", "OfferDelayedReplyMultiLangConstants_3", PROJECT);
    }

    public static String delayedReplySuccess() {
        return ResManager.loadKDString("延期回复成功。", "OfferDelayedReplyMultiLangConstants_4", PROJECT);
    }
}
