/*
 * Carries one birthday entry, including the person's age, as given to the constructor, and exposes
 * it through getters only. ignoredText1 and ignoredText2 are accepted by the constructor and then
 * dropped.
 */
package app.birthday.model;

public class BirthdayDetail {

    private String name;
    private String phone;
    private String birthDate;
    private int daysUntil;
    private int age;
    private long id;
    private String category;
    private int paletteIndex;
    private String withYear;
    private byte[] photo;

    /**
     * Arguments are matched by position only. daysUntil and age are adjacent ints, and
     * paletteIndex is an int between two Strings, so swapping neighbours of the same type still
     * compiles and silently mixes the values.
     */
    public BirthdayDetail(String name, String phone, String birthDate, int daysUntil, int age, long id, String category, int paletteIndex, String withYear, String ignoredText1, String ignoredText2, byte[] photo) {
        this.name = name;
        this.phone = phone;
        this.birthDate = birthDate;
        this.daysUntil = daysUntil;
        this.age = age;
        this.id = id;
        this.category = category;
        this.paletteIndex = paletteIndex;
        this.withYear = withYear;
        this.photo = photo;
    }

    public String getCategory() {
        return category;
    }

    public int getPaletteIndex() {
        return paletteIndex;
    }

    public String getWithYear() {
        return withYear;
    }

    public int getDaysUntil() {
        return daysUntil;
    }

    public int getAge() {
        return age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * The same array given to the constructor is handed out, with no copy.
     */
    public byte[] getPhoto() {
        return photo;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
