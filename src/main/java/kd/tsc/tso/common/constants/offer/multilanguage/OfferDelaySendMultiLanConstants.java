/*
 * Supplies the localized messages for delaying an Offer Letter's sending: the missing-reason
 * error, failure and success. Each is loaded through ResManager on every call. The keys carry the
 * class name as spelled here, MultiLan rather than MultiLang.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * 延迟发送Offer Letter的多语言文本
 */
public final class OfferDelaySendMultiLanConstants {

    private static final String PROJECT = "tsc-tso-common";

    private OfferDelaySendMultiLanConstants() {
    }

    public static String noDelaySendReasonError() {
        return ResManager.loadKDString("请填写延迟发送原因。", "OfferDelaySendMultiLanConstants_0", PROJECT);
    }

    public static String delaySendFail() {
        return ResManager.loadKDString("延迟发送失败。", "OfferDelaySendMultiLanConstants_1", PROJECT);
    }

    public static String delaySendSuccess() {
        return ResManager.loadKDString("延迟发送成功。", "OfferDelaySendMultiLanConstants_2", PROJECT);
    }
}
