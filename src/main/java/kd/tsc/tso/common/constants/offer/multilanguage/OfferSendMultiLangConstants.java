/*
 * Supplies localized texts for sending an offer: a single-selection guard, a tab caption prefix, a
 * failure message and the error for empty template fields.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 发送Offer的多语言文本
 */
public final class OfferSendMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferSendMultiLangConstants() {
    }

    public static String onlyCanSendOneOfferError() {
        return ResManager.loadKDString("每次只能发送一条Offer。", "OfferSendMultiLangConstants_0", PROJECT);
    }

    /** 发送通知页签标题的前缀，后接候选人姓名 */
    public static String adviceCaption() {
        // The prefix ends with a hyphen so that the candidate name can be appended directly to
        // form the tab caption.
        return ResManager.loadKDString("发送Offer-", "OfferSendMultiLangConstants_1", PROJECT);
    }

    public static String sendOfferFail() {
        return ResManager.loadKDString("发送Offer失败。", "OfferSendMultiLangConstants_2", PROJECT);
    }

    /** 参数{0}为Offer Letter模板中值为空的字段，用MessageFormat填充 */
    public static String letterFieldsEmpty() {
        // The caller must join the empty field names into one string first; MessageFormat inserts
        // that string as is.
        return ResManager.loadKDString("Offer Letter模板中以下字段的值为空，请补充后再发送：{0}。", "OfferSendMultiLangConstants_3", PROJECT);
    }
}
