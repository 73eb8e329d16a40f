package app.birthday.model;

/**
 * A category name with its id. There are no setters, so neither value changes after
 * construction.
 */
public class Category {

    private String name;
    private long id;

    public Category(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
