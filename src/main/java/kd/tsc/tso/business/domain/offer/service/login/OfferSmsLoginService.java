/*
 * Two-step SMS login. checkSendSmsCondition checks the picture code, then creates a six-digit
 * code, caches it in the tso app cache under a key built from the caller's suffix and texts it to
 * the given phone. checkLoginCondition checks the picture code again, then compares the entered
 * SMS code with the cached one and removes it on a match. The cache entry links the two calls, so
 * a login needs an earlier send with the same suffix, and a new send replaces the earlier code.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import java.security.SecureRandom;
import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferLoginMultiLangConstants;
import kd.tsc.tso.common.dto.login.OfferSmsLoginDto;
import kd.tsc.tsrbs.common.utils.sms.service.SmsService;

/**
 * 短信验证码登录：校验图形验证码后发送短信验证码，登录时校验图形验证码和短信验证码。
 * 图形验证码错误、短信验证码错误抛出KDBizException（页面随之刷新图形验证码），未输入抛出IllegalStateException
 */
public class OfferSmsLoginService {

    /** 页面上输入图形验证码的字段 */
    private static final String VERIFY_CODE = "verify_code";
    private static final String SMS_CODE_CACHE = "OFFER_SMS_CODE:";
    private static final SecureRandom RANDOM = new SecureRandom();

    public enum Singleton {
        INSTANCE;

        private final OfferSmsLoginService instance = new OfferSmsLoginService();

        public OfferSmsLoginService getInstance() {
            return instance;
        }
    }

    /**
     * 图形验证码正确时，向候选人手机发送6位短信验证码，并按letterId_phone缓存
     */
    public void checkSendSmsCondition(DynamicObject pageEntity, OfferSmsLoginDto dto) {
        checkVerifyCode(pageEntity, dto);
        // nextInt(1000000) gives 0 to 999999 and %06d pads it with zeros, so 42 becomes 000042 and
        // the code always has six digits.
        String smsCode = String.format("%06d", RANDOM.nextInt(1000000));
        // The code is cached before the message is sent, so it can be checked as soon as it
        // arrives.
        cache().put(SMS_CODE_CACHE + dto.getCachedKeySuffix(), smsCode);
        SmsService.Singleton.INSTANCE.getInstance().sendSms(dto.getPhone(),
            MessageFormat.format(OfferLoginMultiLangConstants.smsContent(), smsCode));
    }

    /**
     * 图形验证码和短信验证码都正确时通过，短信验证码用后作废
     */
    public void checkLoginCondition(DynamicObject pageEntity, OfferSmsLoginDto dto) {
        checkVerifyCode(pageEntity, dto);
        if (HRStringUtils.isEmpty(dto.getSmsCode())) {
            throw new IllegalStateException(OfferLoginMultiLangConstants.smsCodeEmpty());
        }
        String cacheKey = SMS_CODE_CACHE + dto.getCachedKeySuffix();
        // The entered code is trimmed before comparing; with no cached code the comparison is
        // against null and fails.
        if (!dto.getSmsCode().trim().equals(cache().get(cacheKey, String.class))) {
            throw new KDBizException(OfferLoginMultiLangConstants.smsCodeError());
        }
        // The code is removed only after a match, so a wrong entry can be retried against the same
        // cached code.
        cache().remove(cacheKey);
    }

    private static void checkVerifyCode(DynamicObject pageEntity, OfferSmsLoginDto dto) {
        String verifyCode = pageEntity.getString(VERIFY_CODE);
        if (HRStringUtils.isEmpty(verifyCode)) {
            throw new IllegalStateException(OfferLoginMultiLangConstants.verifyCodeEmpty());
        }
        // Case is ignored and the entered code is trimmed; a null cached picture code never
        // matches.
        if (!verifyCode.trim().equalsIgnoreCase(dto.getAuthCodeCache())) {
            throw new KDBizException(OfferLoginMultiLangConstants.verifyCodeError());
        }
    }

    private static IAppCache cache() {
        return AppCache.get("tso");
    }
}
