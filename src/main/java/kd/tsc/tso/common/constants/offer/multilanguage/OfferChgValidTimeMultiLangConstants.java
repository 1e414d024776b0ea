/*
 * Supplies the localized messages for changing an Offer Letter's validity period: a guard that
 * allows one offer at a time, and a success message, each loaded through ResManager on every call.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 变更Offer Letter有效期的多语言文本
 */
public final class OfferChgValidTimeMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferChgValidTimeMultiLangConstants() {
    }

    public static String onlyOneOfferTip() {
        return ResManager.loadKDString("每次只能对一条Offer变更Offer Letter有效期。", "OfferChgValidTimeMultiLangConstants_0", PROJECT);
    }

    public static String changeValidTimeSuccess() {
        return ResManager.loadKDString("Offer Letter有效期变更成功。", "OfferChgValidTimeMultiLangConstants_1", PROJECT);
    }
}
