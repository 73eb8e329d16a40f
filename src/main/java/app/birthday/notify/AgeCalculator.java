package app.birthday.notify;

import java.util.Calendar;

public class AgeCalculator {

    public static int defaultNotificationId = 10000;

    /**
     * Returns current year minus birth year. The month and day read below do not change the
     * result. For example, someone born in December and asked in January of the next year gets 1.
     */
    public static int computeAgeYears(Calendar calBirth) {
        Calendar cal2 = Calendar.getInstance();

        int dayOfMonth1 = calBirth.get(Calendar.DAY_OF_MONTH);
        int month1 = calBirth.get(Calendar.MONTH);
        int year1 = calBirth.get(Calendar.YEAR);

        int dayOfMonth2 = cal2.get(Calendar.DAY_OF_MONTH);
        int month2 = cal2.get(Calendar.MONTH);
        int year2 = cal2.get(Calendar.YEAR);
        int age = year2 - year1;
        return age;
    }
}
