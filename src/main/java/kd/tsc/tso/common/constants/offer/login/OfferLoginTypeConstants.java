/*
 * Maps the numeric login type carried in an offer login link to an enum constant: one value for
 * SMS code login and one for login code login.
 */
package kd.tsc.tso.common.constants.offer.login;

/**
 * Offer登录类型
 */
public final class OfferLoginTypeConstants {

    private OfferLoginTypeConstants() {
    }

    public enum LoginTypeEnum {

        /** 短信验证码登录 */
        SMS_LOGIN(1),
        /** 登录码登录 */
        PASS_LOGIN(2);

        private final int code;

        LoginTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return 编码对应的登录类型，没有时为null
         */
        public static LoginTypeEnum getLoginType(int code) {
            // The lookup scans all constants, so an unknown code such as 3 returns null; callers
            // must check for null before using the result.
            for (LoginTypeEnum value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }
}
