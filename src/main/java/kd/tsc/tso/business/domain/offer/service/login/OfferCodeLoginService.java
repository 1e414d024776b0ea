/*
 * Checks a login code against the logincode stored on the Offer Letter and counts failed tries in
 * the tso app cache, under a key built from the caller's suffix. checkCode does not look at the
 * count itself, so the limit takes effect only when checkLimitCondition runs before it.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferLoginMultiLangConstants;
import kd.tsc.tso.common.dto.login.OfferCodeLoginDto;

/**
 * 登录码登录：登录码即Offer Letter上记的logincode，按letterId_phone记错误次数，达到上限后不能再登录
 */
public class OfferCodeLoginService {

    /** 登录码最多可错的次数 */
    public static final int MAX_FAIL_TIMES = 5;
    private static final String FAIL_TIMES_CACHE = "OFFER_CODE_LOGIN_FAIL:";

    public enum Singleton {
        INSTANCE;

        private final OfferCodeLoginService instance = new OfferCodeLoginService();

        public OfferCodeLoginService getInstance() {
            return instance;
        }
    }

    public void checkLimitCondition(String cachedKeySuffix) {
        // Example: after five wrong codes the count is 5, and 5 >= 5, so the next attempt is
        // refused before any code is compared.
        if (failTimes(cachedKeySuffix) >= MAX_FAIL_TIMES) {
            throw new KDBizException(OfferLoginMultiLangConstants.loginCodeLimit());
        }
    }

    /**
     * 登录码正确时清除错误次数，错误时记一次
     */
    public void checkCode(OfferCodeLoginDto dto) {
        String loginCode = OfferLetterServiceHelper.getInstance().loadSingle(dto.getOfferLetterId()).getString("logincode");
        String cacheKey = FAIL_TIMES_CACHE + dto.getCachedKeySuffix();
        // The entered code is trimmed but the stored one is not; a missing stored or entered code
        // counts as a failure.
        if (loginCode == null || dto.getVerifyCode() == null || !loginCode.equals(dto.getVerifyCode().trim())) {
            // The count rises by one before the error is thrown, so the failure is recorded even
            // though the call fails.
            cache().put(cacheKey, failTimes(dto.getCachedKeySuffix()) + 1);
            throw new KDBizException(OfferLoginMultiLangConstants.loginCodeError());
        }
        // A correct code resets the count to zero by removing the key.
        cache().remove(cacheKey);
    }

    private int failTimes(String cachedKeySuffix) {
        Integer times = cache().get(FAIL_TIMES_CACHE + cachedKeySuffix, Integer.class);
        // No cache entry means zero failures.
        return times == null ? 0 : times;
    }

    private static IAppCache cache() {
        return AppCache.get("tso");
    }
}
