package hms.gui.explorer;

/** The popup entry that copies a paired data table of the explorer's tree (002 PairedDataCopyAction). */
class CopyPairedAction extends PairedDataCopyAction {

    CopyPairedAction() {
        super();
    }
}
