package app.birthday.notify;

import java.util.Calendar;

public class AgeCalculator {

    public static int defaultNotificationId = 10000;

    /**
     * Returns current year minus birth year; month and day are not compared. For example, someone
     * born in December and asked in January of the next year gets 1.
     */
    public static int computeAgeYears(Calendar calBirth) {
        Calendar cal2 = Calendar.getInstance();

        int year1 = calBirth.get(Calendar.YEAR);

        int year2 = cal2.get(Calendar.YEAR);
        return year2 - year1;
    }
}
