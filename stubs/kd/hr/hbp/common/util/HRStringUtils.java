/* Stand-in for the host platform: string checks. */
package kd.hr.hbp.common.util;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }
}
