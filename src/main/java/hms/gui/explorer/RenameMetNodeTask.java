package hms.gui.explorer;

/** Renames a meteorologic model's node (see AddMetNodeTask). */
public class RenameMetNodeTask extends AddMetNodeTask {

    public RenameMetNodeTask(String oldName, String newName) {
        super(oldName, newName);
    }
}
