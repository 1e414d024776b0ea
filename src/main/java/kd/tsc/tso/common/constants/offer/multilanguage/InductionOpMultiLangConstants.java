/*
 * Supplies localized messages for induction operations: ending and starting an induction and the
 * probation length limit. Each method loads the Chinese default text through ResManager under its
 * own key and the shared project name, so the text is looked up on every call instead of being
 * held in a field.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 入职协同操作的多语言文本
 */
public final class InductionOpMultiLangConstants {

    private static final String PROJECT = "tsc-tso-common";

    private InductionOpMultiLangConstants() {
    }

    public static String successIdcEnd() {
        return ResManager.loadKDString("终止入职成功。", "InductionOpMultiLangConstants_0", PROJECT);
    }

    public static String errorIdcEnd() {
        return ResManager.loadKDString("终止入职失败。", "InductionOpMultiLangConstants_1", PROJECT);
    }

    /**
     * 试用期超过上限
     *
     * @param byDay 试用期单位是否为天
     */
    public static String periodTermTooLong(boolean byDay) {
        // The flag only picks the unit of the message: true gives the 180-day text and false gives
        // the 6-month text.
        return byDay ? ResManager.loadKDString("试用期不能超过180天。", "InductionOpMultiLangConstants_2", PROJECT)
            : ResManager.loadKDString("试用期不能超过6个月。", "InductionOpMultiLangConstants_3", PROJECT);
    }

    public static String successIdcStart() {
        return ResManager.loadKDString("开始入职成功。", "InductionOpMultiLangConstants_4", PROJECT);
    }
}
