/*
 * Supplies the failure and success messages for replying on the candidate's behalf, each loaded
 * through ResManager with a class-prefixed key and the shared project name.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 代候选人回复的多语言文本
 */
public final class OfferReplaceReplyMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferReplaceReplyMultiLangConstants() {
    }

    public static String replaceReplyFail() {
        return ResManager.loadKDString("代回复失败。", "OfferReplaceReplyMultiLangConstants_0", PROJECT);
    }

    public static String replaceReplySuccess() {
        return ResManager.loadKDString("代回复成功。", "OfferReplaceReplyMultiLangConstants_1", PROJECT);
    }
}
