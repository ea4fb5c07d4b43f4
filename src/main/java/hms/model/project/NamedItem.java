package hms.model.project;

/**
 * A project item known by its name, as the explorer nodes hold it.
 */
public class NamedItem {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
