/* Replacement of the recruitment base-data app: a phone number as the platform stores it ("+86-138...") shown as a mainland number. */
package kd.tsc.tsrbd.common.utils;

public final class TerracePhoneFormChangeUtil {

    private TerracePhoneFormChangeUtil() {
    }

    public static String getFormChangePhone(String phone) {
        return phone == null ? null : phone.replaceFirst("^\\+86-", "");
    }
}
