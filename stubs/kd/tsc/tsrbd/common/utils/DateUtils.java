/* Replacement of the recruitment base-data app: date helpers; the user's time zone is the machine's. */
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /** The same day at the given time. */
    public static Date editDate(Date date, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The date as the user's clock shows it. */
    public static Date convertDate2UserDate(Date date) {
        return date;
    }

    /** The later of the date and now; now when there is no date. */
    public static Date getMaxWithCurSysDate(Date date) {
        Date now = new Date();
        return date == null || date.before(now) ? now : date;
    }

    /** The picked day up to its last second. */
    public static Date addTimeForDate(Date date) {
        return date == null ? null : editDate(date, 23, 59, 59);
    }

    public static LocalDate getLocalDateByDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date getDateByLocalDateTime(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date nowDateTime() {
        return new Date();
    }

    /** Now plus the days. */
    public static Date afterNowDateTime(int days) {
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }
}
