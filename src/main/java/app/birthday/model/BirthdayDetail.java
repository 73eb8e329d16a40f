package app.birthday.model;

/**
 * Holds the same fields as BirthdayInfo. The constructor takes two extra text arguments and
 * discards them.
 */
public class BirthdayDetail {

    private String firstName;
    private String lastName;
    private String phone;
    private int daysUntil;
    private int age;
    private long timestamp;
    private String greeting;
    private int status;
    private String message;
    private byte[] photo;

    /**
     * ignoredText1 and ignoredText2 are not kept. photo comes after them, as the twelfth argument.
     */
    public BirthdayDetail(String firstName, String lastName, String phone, int daysUntil, int age, long timestamp, String greeting, int status, String message, String ignoredText1, String ignoredText2, byte[] photo) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.daysUntil = daysUntil;
        this.age = age;
        this.timestamp = timestamp;
        this.greeting = greeting;
        this.status = status;
        this.message = message;
        this.photo = photo;
    }

    public String getGreeting() {
        return greeting;
    }

    /**
     * Returns the value passed to the constructor as status.
     */
    public int getNotificationId() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getDaysUntil() {
        return daysUntil;
    }

    public int getAge() {
        return age;
    }

    public String getPhone() {
        return phone;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
