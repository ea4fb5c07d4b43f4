package hms.gui.explorer;

/** Removes a control specification's node from its category of the component tree. */
public class RemoveControlNodeTask extends RemoveCategoryNodeTask {
    public RemoveControlNodeTask(String name) {
        super("PE1_Control", name);
    }
}
