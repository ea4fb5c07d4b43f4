package hms.gui.explorer;

/**
 * Renames a control specification's node: the node of the old name is replaced by one of the new
 * name in name order, keeping the selection (see AddControlNodeTask).
 */
public class RenameControlNodeTask extends AddControlNodeTask {

    public RenameControlNodeTask(String oldName, String newName) {
        super(oldName, newName);
    }
}
