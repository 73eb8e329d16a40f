package app.birthday.model;

/**
 * Pairs a numeric code with its label. Neither value can change after construction.
 */
public class IdLabel {

    private int code;
    private String label;

    public IdLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
