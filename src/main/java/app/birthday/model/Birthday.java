package app.birthday.model;

/**
 * Entries are ordered by name alone, so sorting lists people alphabetically. Two different people
 * with the same name compare as equal.
 */
public class Birthday implements Comparable<Birthday> {

    private String name;
    private String phone;
    private String birthDate;
    private int ageYears;
    private long timestamp;
    private String message;
    private int notificationId;
    private String greeting;
    private byte[] photo;

    /**
     * The daysUntil argument is accepted but not stored, and no getter returns it.
     */
    public Birthday(String name, String phone, String birthDate, int ageYears, int daysUntil, long timestamp, String message, int notificationId, String greeting, byte[] photo) {
        this.name = name;
        this.phone = phone;
        this.birthDate = birthDate;
        this.ageYears = ageYears;
        this.timestamp = timestamp;
        this.message = message;
        this.notificationId = notificationId;
        this.greeting = greeting;
        this.photo = photo;
    }

    @Override
    public int compareTo(Birthday other) {
        // Both names must be non-null. The comparison is case-sensitive.
        return name.compareTo(other.getName());
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getGreeting() {
        return greeting;
    }

    public int getAgeYears() {
        return ageYears;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
