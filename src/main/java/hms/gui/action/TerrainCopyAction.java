package hms.gui.action;

import hms.gui.explorer.CopyItemAction;

/**
 * The terrain popup's action-backed copy entry: the selected terrain of the explorer's tree is
 * copied under the name the user gives (CopyTask's terrain branch, through the terrain store).
 */
public class TerrainCopyAction extends CopyItemAction {

    public TerrainCopyAction() {
        super("PE1_Popup_Terrain_Copy");
    }
}
