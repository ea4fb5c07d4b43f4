package hms.gui.explorer;

/** The popup entry that renames a paired data table of the explorer's tree (see RenameItemAction). */
class RenamePairedAction extends RenameItemAction {

    RenamePairedAction() {
        super("PE1_Popup_Paired_Rename");
    }
}
