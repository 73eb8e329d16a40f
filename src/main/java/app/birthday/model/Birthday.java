/*
 * Holds one birthday entry and orders entries by name, so sorting a list of them gives name order.
 * Every field is set once in the constructor and then only read through getters; there are no
 * setters.
 */
package app.birthday.model;

public class Birthday implements Comparable<Birthday> {

    private String name;
    private String phone;
    private String birthDate;
    private int daysUntil;
    private long id;
    private String category;
    private int paletteIndex;
    private String withYear;
    private byte[] photo;

    /**
     * The ignoredAge argument is accepted but not stored, and no getter returns it.
     */
    public Birthday(String name, String phone, String birthDate, int daysUntil, int ignoredAge, long id, String category, int paletteIndex, String withYear, byte[] photo) {
        this.name = name;
        this.phone = phone;
        this.birthDate = birthDate;
        this.daysUntil = daysUntil;
        this.id = id;
        this.category = category;
        this.paletteIndex = paletteIndex;
        this.withYear = withYear;
        this.photo = photo;
    }

    @Override
    public int compareTo(Birthday other) {
        // The order is case-sensitive String order, so "Zoe" sorts before "adam" because uppercase
        // letters have lower char values. A null name on either entry throws NullPointerException.
        return name.compareTo(other.getName());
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

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Returns the stored array itself, so a caller that edits its bytes changes this entry's photo
     * too.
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
