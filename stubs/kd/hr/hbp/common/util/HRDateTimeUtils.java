/* Stand-in for the host platform: date arithmetic; the user's time zone is the machine's. */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date getNowDateTime() {
        return new Date();
    }

    /** The current date and time of the user. */
    public static Date curUserDateBos(long userId) {
        return new Date();
    }

    public static Date addDay(Date date, long days) {
        return addDays((int) days, date);
    }

    public static Date addDays(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getNextDay(Date date) {
        return addDays(1, date);
    }
}
