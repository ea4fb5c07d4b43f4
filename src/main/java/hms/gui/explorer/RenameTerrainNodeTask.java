package hms.gui.explorer;

/** Renames a terrain's node (see AddTerrainNodeTask). */
public class RenameTerrainNodeTask extends AddTerrainNodeTask {

    public RenameTerrainNodeTask(String oldName, String newName) {
        super(oldName, newName);
    }
}
