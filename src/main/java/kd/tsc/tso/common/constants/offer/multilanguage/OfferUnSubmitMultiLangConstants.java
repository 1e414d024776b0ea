/*
 * Supplies the success and failure messages for withdrawing a submitted offer, each loaded through
 * ResManager on every call with a class-prefixed key.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 撤销提交的多语言文本
 */
public final class OfferUnSubmitMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferUnSubmitMultiLangConstants() {
    }

    public static String unSubmitSuccess() {
        return ResManager.loadKDString("撤销提交成功。", "OfferUnSubmitMultiLangConstants_0", PROJECT);
    }

    public static String unSubmitFail() {
        return ResManager.loadKDString("撤销提交失败。", "OfferUnSubmitMultiLangConstants_1", PROJECT);
    }
}
