package app.birthday.model;

/**
 * Read-only birthday record. The status argument is exposed only through getNotificationId, not
 * under its own name.
 */
public class BirthdayInfo {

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
     * Argument order matters: greeting, status and message are adjacent, and swapping greeting and
     * message still compiles.
     */
    public BirthdayInfo(String firstName, String lastName, String phone, int daysUntil, int age, long timestamp, String greeting, int status, String message, byte[] photo) {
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
