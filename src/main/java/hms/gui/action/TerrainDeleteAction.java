package hms.gui.action;

import hms.gui.explorer.DeleteItemAction;

/**
 * The terrain popup's action-backed delete entry: the selected terrain of the explorer's tree is
 * deleted, once confirmed (DeleteTask's terrain branch, through the terrain store).
 */
public class TerrainDeleteAction extends DeleteItemAction {

    public TerrainDeleteAction() {
        super("PE1_Popup_Terrain_Delete");
    }
}
