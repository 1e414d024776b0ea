/*
 * Validates the parameters of an Offer login link before the login page uses them. The offer id,
 * letter id and login type are parsed first, and any non-numeric value makes the link invalid. The
 * Offer Letter is then loaded, and every condition in one chain must hold; otherwise the same
 * invalid-link exception is thrown. On success, the parsed ids replace the original parameter
 * values, so later readers get Long values.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.constants.offer.login.OfferLoginTypeConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferLoginMultiLangConstants;
import kd.tsc.tso.common.enums.offer.login.OfferLoginMainParamEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.exception.OfferInvalidException;

/**
 * Offer登录链接的校验
 */
public class OfferLoginMainService {

    public enum Singleton {
        INSTANCE;

        private final OfferLoginMainService instance = new OfferLoginMainService();

        public OfferLoginMainService getInstance() {
            return instance;
        }
    }

    /**
     * 链接凭证、登录类型和候选人手机号须与Offer Letter上记的一致，Offer Letter须属于该Offer、已发送、有效且未过有效期。
     * 通过后把offerid和letterid换成Long放回参数中，供登录页面读取
     *
     * @throws OfferInvalidException 链接无效
     */
    public void checkDataValid(Map<String, Object> params) {
        long offerId;
        long letterId;
        int type;
        try {
            // Each value goes through String.valueOf, so a missing parameter becomes the text null
            // and fails parsing like any other bad text.
            offerId = Long.parseLong(String.valueOf(params.get(OfferLoginMainParamEnum.OFFER_ID.key)));
            letterId = Long.parseLong(String.valueOf(params.get(OfferLoginMainParamEnum.LETTER_ID.key)));
            type = Integer.parseInt(String.valueOf(params.get(OfferLoginMainParamEnum.TYPE.key)));
        } catch (NumberFormatException e) {
            throw new OfferInvalidException(OfferLoginMultiLangConstants.linkInvalid());
        }
        OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
        DynamicObject letter = letterHelper.loadSingle(letterId);
        // && stops at the first false, and the null and deleted tests come first, so a missing
        // letter never reaches the field reads. Key and phone are compared as exact strings with
        // no trimming. The type must be a known login type and equal the letter's logintype. The
        // letter must be sent and valid, and checkValidDay must not be negative.
        boolean valid = letter != null && !letter.getBoolean("isdelete") && letter.getLong("offer.id") == offerId
            && String.valueOf(params.get(OfferLoginMainParamEnum.KEY.key)).equals(letter.getString("loginkey"))
            && OfferLoginTypeConstants.LoginTypeEnum.getLoginType(type) != null && letter.getInt("logintype") == type
            && String.valueOf(params.get(OfferLoginMainParamEnum.PHONE.key)).equals(letter.getString("offer.appfile.phone"))
            && OfferLetterServiceHelper.statusOf(letter, "letterstatus") == OfferLetterStatus.ALR_SEND.getCode()
            && OfferLetterServiceHelper.statusOf(letter, "datastatus") == OfferLetterDataStatus.VALID.getCode()
            && letterHelper.checkValidDay(letter.getDate("validtime")) >= 0;
        if (!valid) {
            throw new OfferInvalidException(OfferLoginMultiLangConstants.linkInvalid());
        }
        // Written back as Long, overwriting the original values.
        params.put(OfferLoginMainParamEnum.OFFER_ID.key, offerId);
        params.put(OfferLoginMainParamEnum.LETTER_ID.key, letterId);
    }
}
