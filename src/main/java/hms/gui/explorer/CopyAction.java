package hms.gui.explorer;

/** The popup entry that copies a gage or time window of the explorer's tree (see CopyItemAction). */
class CopyAction extends CopyItemAction {

    CopyAction() {
        super("PE1_Popup_Gage_Copy");
    }
}
