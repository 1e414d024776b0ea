/* Replacement of the recruitment base-service app: the values of an isdelete flag. */
package kd.tsc.tsrbs.common.enums;

public enum DeleteEnum {

    NO_DELETE("0");

    private final String code;

    DeleteEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
