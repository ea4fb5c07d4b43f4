package hms.gui.explorer;

/**
 * Renames a basin model's node: the node of the old name is replaced by one of the new name in
 * name order, keeping the selection (see AddBasinNodeTask).
 */
public class RenameBasinNodeTask extends AddBasinNodeTask {

    public RenameBasinNodeTask(String oldName, String newName) {
        super(oldName, newName);
    }
}
