/*
 * Builds localized messages that block editing. Two of them are formatted here with MessageFormat,
 * taking a bill number or the editing user's name; the third is returned as plain text.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;

/**
 * 编辑Offer的多语言文本
 */
public final class OfferEditMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferEditMultiLangConstants() {
    }

    public static String hasProcessBillError(String billNo) {
        // The bill number is passed as a String, so it is inserted as is, with no number grouping;
        // a null bill number appears as the word null.
        return MessageFormat.format(ResManager.loadKDString("Offer审批单{0}正在流转中，您现在不能如此操作。",
            "OfferEditMultiLangConstants_0", PROJECT), billNo);
    }

    /**
     * This follows the same pattern, with {0} filled by the name of the user currently editing the
     * offer.
     */
    public static String offerIsEditing(String userName) {
        return MessageFormat.format(ResManager.loadKDString("该Offer正在被{0}编辑，请稍后再试。",
            "OfferEditMultiLangConstants_1", PROJECT), userName);
    }

    public static String onlyWaitResubmitBillCanEdit() {
        return ResManager.loadKDString("只有待重新提交的Offer审批单可以编辑。", "OfferEditMultiLangConstants_2", PROJECT);
    }
}
