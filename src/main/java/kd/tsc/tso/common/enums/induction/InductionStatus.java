/*
 * Maps the three induction status codes to constants, each with a localized display name, and
 * looks a constant up from its code.
 */
package kd.tsc.tso.common.enums.induction;

import kd.bos.dataentity.resource.ResManager;

/**
 * 入职状态，编码即入职协同(tso_inductioninfo)的inductionstatus
 */
public enum InductionStatus {

    WAIT_INDUCTION("1", "待入职"),
    INDUCTED("2", "已入职"),
    END_INDUCTION("3", "已终止入职");

    private final String code;
    private final String name;

    InductionStatus(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        // Loaded on every call with the key InductionStatus_ plus the code. For example, INDUCTED
        // uses InductionStatus_2, with the Chinese name as the default text.
        return ResManager.loadKDString(name, "InductionStatus_" + code, "tsc-tso-common");
    }

    /**
     * @return 编码对应的入职状态，没有时为null
     */
    public static InductionStatus getInductionStatus(String code) {
        // Comparing value.code.equals(code) is false for null, so a null code, or an unknown one
        // such as "4", returns null.
        for (InductionStatus value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
