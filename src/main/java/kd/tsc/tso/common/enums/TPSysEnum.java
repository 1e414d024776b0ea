/*
 * Enumerates the source-system codes stored on an offer; KD marks offers created in this system.
 */
package kd.tsc.tso.common.enums;

/**
 * Offer的来源系统，即Offer的tpsys
 */
public enum TPSysEnum {

    /** 本系统创建的Offer */
    KD("KD");

    private final String code;

    TPSysEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
