/*
 * Holds the inputs of an SMS-code login: the entered SMS code, the phone number, the cache key
 * suffix for finding the sent code, the offer and letter ids, and the graphic code held in the
 * page cache. build() returns an empty instance, and each setter returns this for chaining.
 */
package kd.tsc.tso.common.dto.login;

/**
 * 短信验证码登录的输入
 */
public class OfferSmsLoginDto {

    private String smsCode;
    private String phone;
    /** 缓存短信验证码的键后缀：letterId_phone */
    private String cachedKeySuffix;
    /**
     * These ids are boxed Long, unlike the primitive ids in OfferCodeLoginDto, so an unset id
     * stays null and unboxing it throws NullPointerException.
     */
    private Long offerId;
    private Long offerLetterId;
    /** 页面缓存中的图形验证码 */
    private String authCodeCache;

    /**
     * Every field of the new instance starts as null.
     */
    public static OfferSmsLoginDto build() {
        return new OfferSmsLoginDto();
    }

    public String getSmsCode() {
        return smsCode;
    }

    public OfferSmsLoginDto setSmsCode(String smsCode) {
        this.smsCode = smsCode;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public OfferSmsLoginDto setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getCachedKeySuffix() {
        return cachedKeySuffix;
    }

    public OfferSmsLoginDto setCachedKeySuffix(String cachedKeySuffix) {
        this.cachedKeySuffix = cachedKeySuffix;
        return this;
    }

    public OfferSmsLoginDto setOfferId(Long offerId) {
        this.offerId = offerId;
        return this;
    }

    public Long getOfferLetterId() {
        return offerLetterId;
    }

    public OfferSmsLoginDto setOfferLetterId(Long offerLetterId) {
        this.offerLetterId = offerLetterId;
        return this;
    }

    public String getAuthCodeCache() {
        return authCodeCache;
    }

    public OfferSmsLoginDto setAuthCodeCache(String authCodeCache) {
        this.authCodeCache = authCodeCache;
        return this;
    }
}
