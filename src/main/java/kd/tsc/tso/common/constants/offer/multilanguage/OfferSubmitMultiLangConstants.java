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
}
