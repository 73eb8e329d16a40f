package app.birthday.model;

/**
 * Birthday view without days until, id or category.
 */
public class BirthdaySummary {

    private String name;
    private String phone;
    private String birthDate;
    private int age;
    private int paletteIndex;
    private String withYear;
    private byte[] photo;

    /**
     * ignoredDaysUntil, ignoredId and ignoredCategory are dropped. age is the fifth argument and
     * paletteIndex the eighth, so callers must not shift them.
     */
    public BirthdaySummary(String name, String phone, String birthDate, int ignoredDaysUntil, int age, long ignoredId, String ignoredCategory, int paletteIndex, String withYear, byte[] photo) {
        this.name = name;
        this.phone = phone;
        this.birthDate = birthDate;
        this.age = age;
        this.paletteIndex = paletteIndex;
        this.withYear = withYear;
        this.photo = photo;
    }

    public int getPaletteIndex() {
        return paletteIndex;
    }

    public String getWithYear() {
        return withYear;
    }

    public int getAge() {
        return age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
