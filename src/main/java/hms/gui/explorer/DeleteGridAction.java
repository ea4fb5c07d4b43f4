package hms.gui.explorer;

/** The popup entry that deletes a grid of the explorer's tree (see DeleteItemAction). */
class DeleteGridAction extends DeleteItemAction {

    DeleteGridAction() {
        super("PE1_Popup_Grid_Delete");
    }
}
