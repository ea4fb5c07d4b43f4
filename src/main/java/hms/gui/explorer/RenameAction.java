package hms.gui.explorer;

/** The popup entry that renames a gage of the explorer's tree (see RenameItemAction). */
class RenameAction extends RenameItemAction {

    RenameAction() {
        super("PE1_Popup_Gage_Rename");
    }
}
