package hms.gui.explorer;

/** Removes a meteorologic model's node from its category of the component tree. */
public class RemoveMetNodeTask extends RemoveCategoryNodeTask {
    public RemoveMetNodeTask(String name) {
        super("PE1_Met", name);
    }
}
