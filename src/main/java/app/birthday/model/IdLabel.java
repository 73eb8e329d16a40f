package app.birthday.model;

/**
 * Pairs a section's first row position with its label. Neither value can change after construction.
 */
public class IdLabel {

    private int position;
    private String label;

    public IdLabel(int position, String label) {
        this.position = position;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }
}
