/*
 * Holds the inputs of a login-code login and is built fluently: build() returns an empty instance,
 * and each setter returns this so calls can be chained.
 */
package kd.tsc.tso.common.dto.login;

/**
 * 登录码登录的输入
 */
public class OfferCodeLoginDto {

    private String phone;
    /**
     * Each primitive id stays 0 if its setter is never called.
     */
    private long offerId;
    private long offerLetterId;
    /** 记录失败次数的缓存键后缀：letterId_phone */
    private String cachedKeySuffix;
    /** 候选人输入的登录码 */
    private String verifyCode;

    public static OfferCodeLoginDto build() {
        return new OfferCodeLoginDto();
    }

    public OfferCodeLoginDto setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public OfferCodeLoginDto setOfferId(long offerId) {
        this.offerId = offerId;
        return this;
    }

    public long getOfferLetterId() {
        return offerLetterId;
    }

    public OfferCodeLoginDto setOfferLetterId(long offerLetterId) {
        this.offerLetterId = offerLetterId;
        return this;
    }

    public String getCachedKeySuffix() {
        return cachedKeySuffix;
    }

    public OfferCodeLoginDto setCachedKeySuffix(String cachedKeySuffix) {
        this.cachedKeySuffix = cachedKeySuffix;
        return this;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public OfferCodeLoginDto setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }
}
