package hms.gui.explorer;

/** The popup entry that renames a grid of the explorer's tree (see RenameItemAction). */
class RenameGridAction extends RenameItemAction {

    RenameGridAction() {
        super("PE1_Popup_Grid_Rename");
    }
}
