package weaver.general;

import java.time.LocalDate;

/**
 * Stand-in for the host platform's time helper.
 */
public class TimeUtil {

    /** 0 for Sunday up to 6 for Saturday; a time part after the date is ignored. */
    public static int getDayOfWeek(String date) {
        return LocalDate.parse(date.trim().substring(0, 10)).getDayOfWeek().getValue() % 7;
    }
}
