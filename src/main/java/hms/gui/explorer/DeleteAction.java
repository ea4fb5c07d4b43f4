package hms.gui.explorer;

/** The popup entry that deletes a gage of the explorer's tree (see DeleteItemAction). */
class DeleteAction extends DeleteItemAction {

    DeleteAction() {
        super("PE1_Popup_Gage_Delete");
    }
}
