package hms.gui;

/**
 * One compute of a batch (003's ProgressBatchTask): its kind (the name of its
 * {@link hms.model.element.ComponentType}) and its name.
 */
public class ElementEntry {

    private final String type;
    private final String name;

    public ElementEntry(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
