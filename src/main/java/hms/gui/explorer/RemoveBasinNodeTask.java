package hms.gui.explorer;

/** Removes a basin model's node from its category of the component tree. */
public class RemoveBasinNodeTask extends RemoveCategoryNodeTask {
    public RemoveBasinNodeTask(String name) {
        super("PE1_Basin", name);
    }
}
