/*
 * Replacement of the recruitment pre-hire app's licence check. No licence server can be had here, so the check
 * always refuses, whatever it is asked.
 */
package kd.tsc.tspr.business.domain.util;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.resource.ResManager;

public final class ValidateUtils {

    private ValidateUtils() {
    }

    /** Whether the licence of the application covers count more uses of the form, and why not. */
    public static Pair<Boolean, String> validateVerifyCert(String appNumber, String formNumber, int count) {
        return Pair.of(Boolean.FALSE, ResManager.loadKDString("当前许可不可用，无法执行该操作，请联系管理员。",
            "ValidateUtils_0", "tsc-tspr-business"));
    }
}
