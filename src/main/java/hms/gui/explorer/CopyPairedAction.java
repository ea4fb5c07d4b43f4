package hms.gui.explorer;

/** The popup entry that copies a paired data table of the explorer's tree (see CopyItemAction). */
class CopyPairedAction extends CopyItemAction {

    CopyPairedAction() {
        super("PE1_Popup_Paired_Copy");
    }
}
