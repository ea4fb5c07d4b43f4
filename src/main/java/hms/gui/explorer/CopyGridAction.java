package hms.gui.explorer;

/** The popup entry that copies a grid of the explorer's tree (see CopyItemAction). */
class CopyGridAction extends CopyItemAction {

    CopyGridAction() {
        super("PE1_Popup_Grid_Copy");
    }
}
