/*
 * Supplies localized texts for saving offers and offer approval bills: success messages, with a
 * separate one for the copy flow, a failure message, status guards and the administrative
 * organization check.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 保存Offer的多语言文本
 */
public final class OfferSaveMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferSaveMultiLangConstants() {
    }

    /**
     * This text reports the offer as created, not as saved, unlike saveOfferSuccess.
     */
    public static String saveOfferSuccessFromCopy() {
        return ResManager.loadKDString("Offer创建成功。", "OfferSaveMultiLangConstants_0", PROJECT);
    }

    public static String saveOfferSuccess() {
        return ResManager.loadKDString("保存成功。", "OfferSaveMultiLangConstants_1", PROJECT);
    }

    public static String saveOfferFail() {
        return ResManager.loadKDString("保存失败。", "OfferSaveMultiLangConstants_2", PROJECT);
    }

    /**
     * This is the guard for offers: only offers still pending application may be saved.
     * onlyWaitResubmitBillCanSave is the guard for bills.
     */
    public static String onlyPreApplyCanSave() {
        return ResManager.loadKDString("只有待申请的Offer可以保存。", "OfferSaveMultiLangConstants_3", PROJECT);
    }

    public static String validateAdminOrgError() {
        return ResManager.loadKDString("请填写行政组织。", "OfferSaveMultiLangConstants_4", PROJECT);
    }

    public static String onlyWaitResubmitBillCanSave() {
        return ResManager.loadKDString("只有待重新提交的Offer审批单可以保存。", "OfferSaveMultiLangConstants_5", PROJECT);
    }
}
