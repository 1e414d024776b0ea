/*
 * Names the query parameters of the offer login link; each constant exposes its parameter name
 * through the public key field.
 */
package kd.tsc.tso.common.enums.offer.login;

/**
 * Offer登录链接的参数
 */
public enum OfferLoginMainParamEnum {

    /** 链接凭证，发出链接时记在Offer Letter上 */
    KEY("key"),
    /** 登录类型，见OfferLoginTypeConstants.LoginTypeEnum */
    TYPE("type"),
    /**
     * These hold the ids of the offer and of its Offer Letter.
     */
    OFFER_ID("offerid"),
    LETTER_ID("letterid"),
    /** 候选人手机号 */
    PHONE("candidatephone");

    public final String key;

    OfferLoginMainParamEnum(String key) {
        this.key = key;
    }
}
