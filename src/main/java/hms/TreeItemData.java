package hms;

/** The user object of a node of the run list: what kind of item it stands for, and its name. */
public class TreeItemData {

    private final ModelEvent event;
    private final String name;

    public TreeItemData(ModelEvent event, String name) {
        this.event = event;
        this.name = name;
    }

    /** The kind of item (RUN, TRIAL, FORECAST, DEPTH_AREA ...). */
    public ModelEvent getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return name;
    }
}
