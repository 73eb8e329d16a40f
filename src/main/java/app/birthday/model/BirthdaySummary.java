package app.birthday.model;

/**
 * Birthday view without timestamp, message or notification id.
 */
public class BirthdaySummary {

    private String firstName;
    private String lastName;
    private String phone;
    private int daysUntil;
    private int age;
    private String greeting;
    private byte[] photo;

    /**
     * ignoredInt, ignoredTime and ignoredText are dropped. daysUntil is the fifth argument and age
     * the eighth, so callers must not shift them.
     */
    public BirthdaySummary(String firstName, String lastName, String phone, int ignoredInt, int daysUntil, long ignoredTime, String ignoredText, int age, String greeting, byte[] photo) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.daysUntil = daysUntil;
        this.age = age;
        this.greeting = greeting;
        this.photo = photo;
    }

    public int getAge() {
        return age;
    }

    public String getGreeting() {
        return greeting;
    }

    public int getDaysUntil() {
        return daysUntil;
    }

    public String getPhone() {
        return phone;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
