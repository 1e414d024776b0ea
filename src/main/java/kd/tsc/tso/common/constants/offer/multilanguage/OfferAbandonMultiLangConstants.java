/*
 * Supplies the localized prompts, validation errors and result messages for discarding offers and
 * their application bills. Each call loads the text through ResManager with a key prefixed by this
 * class name and the shared project name.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 废弃Offer的多语言文本
 */
public final class OfferAbandonMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferAbandonMultiLangConstants() {
    }

    public static String noAbandonReasonError() {
        return ResManager.loadKDString("请选择废弃原因。", "OfferAbandonMultiLangConstants_0", PROJECT);
    }

    public static String noAbandonOthReasonError() {
        return ResManager.loadKDString("废弃原因为“其他”时，请填写废弃说明。", "OfferAbandonMultiLangConstants_1", PROJECT);
    }

    public static String confirmAbandonSingleOffer() {
        return ResManager.loadKDString("确认废弃该Offer吗？", "OfferAbandonMultiLangConstants_2", PROJECT);
    }

    /** 参数为Offer条数，用String.format填充 */
    public static String confirmAbandonMultiOffer() {
        // For example, String.format(confirmAbandonMultiOffer(), 5) asks about 5 selected offers.
        // Passing this text to MessageFormat instead would leave the %s in the output unchanged.
        return ResManager.loadKDString("确认废弃选中的%s条Offer吗？", "OfferAbandonMultiLangConstants_3", PROJECT);
    }

    public static String abandonFail() {
        return ResManager.loadKDString("废弃失败。", "OfferAbandonMultiLangConstants_4", PROJECT);
    }

    public static String abandonSuccess() {
        return ResManager.loadKDString("废弃成功。", "OfferAbandonMultiLangConstants_5", PROJECT);
    }

    /**
     * There are two bill confirmations: this one for the offer application bill, and the next one
     * for the Offer Letter validity change bill.
     */
    public static String abandonBillConfirmBox() {
        return ResManager.loadKDString("确认废弃该Offer申请单吗？", "OfferAbandonMultiLangConstants_6", PROJECT);
    }

    public static String abandonChangeBillConfirmBox() {
        return ResManager.loadKDString("确认废弃该Offer Letter有效期变更申请单吗？", "OfferAbandonMultiLangConstants_7", PROJECT);
    }
}
