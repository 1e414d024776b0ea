/*
 * Classifies the result of a batch button check as all failed, partly passed or all passed, with
 * integer codes 0 to 2.
 */
package kd.tsc.tso.common.enums.offer;

/**
 * 按钮校验结果类型
 */
public enum OfferVerifyResultEnum {

    ALL_FAIL(0),
    PART_PASS(1),
    ALL_PASS(2);

    private final Integer code;

    OfferVerifyResultEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static OfferVerifyResultEnum getEnumByCode(Integer code) {
        for (OfferVerifyResultEnum value : values()) {
            // Because equals is called on the stored Integer, a null argument matches no constant
            // and null is returned.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
