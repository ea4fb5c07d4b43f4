package hms.gui.explorer;

/** The popup entry that deletes a paired data table of the explorer's tree (see DeleteItemAction). */
class DeletePairedAction extends DeleteItemAction {

    DeletePairedAction() {
        super("PE1_Popup_Paired_Delete");
    }
}
