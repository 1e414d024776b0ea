/*
 * Supplies localized texts for deleting offers and Offer Letter validity change records: the
 * confirmation prompt, a permission error, results and stale-data notices, each loaded through
 * ResManager on every call.
 */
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

    /** 参数为Offer条数，用String.format填充 */
    public static String confirmDeleteOffer() {
        // For example, filling %s with 2 asks the user to confirm deleting 2 selected offers.
        return ResManager.loadKDString("确认删除选中的%s条Offer吗？", "OfferDeleteMultiLangConstants_1", PROJECT);
    }

    /** 参数{0}为页面名称，用MessageFormat填充 */
    public static String noPermError() {
        // Because the page name is wrapped in full-width Chinese quotes and not ASCII apostrophes,
        // MessageFormat does not treat those quotes as escapes, and {0} is substituted normally.
        return ResManager.loadKDString("无“{0}”的删除权限，请联系管理员。", "OfferDeleteMultiLangConstants_2", PROJECT);
    }

    public static String deleteFail() {
        return ResManager.loadKDString("删除失败。", "OfferDeleteMultiLangConstants_3", PROJECT);
    }

    public static String deleteSuccess() {
        return ResManager.loadKDString("删除成功。", "OfferDeleteMultiLangConstants_4", PROJECT);
    }

    public static String dataHasDelete() {
        return ResManager.loadKDString("数据已删除，请刷新页面。", "OfferDeleteMultiLangConstants_5", PROJECT);
    }
}
