package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 删除的多语言文本
 */
public final class OfferDeleteMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferDeleteMultiLangConstants() {
    }

    public static String noLetterChangeBill() {
        return ResManager.loadKDString("Offer Letter有效期变更记录已删除，请刷新数据。", "OfferDeleteMultiLangConstants_0", PROJECT);
    }
}
