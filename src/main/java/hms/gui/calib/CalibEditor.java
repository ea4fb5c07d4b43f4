package hms.gui.calib;

import hms.gui.BaseDialog;
import hms.model.basin.BasinElement2;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * A calibration editor of one element of a basin (the forecast calibration dialog): the element
 * edited, the rows shown again when its model changes (CalibModelListener) and the result windows
 * shown again after the basin is computed.
 */
public abstract class CalibEditor extends BaseDialog {

    /** The element whose parameters are edited. */
    BasinElement2 editedRun;

    /** Hears of the edited element's changes and of the basin's computes while the editor is open. */
    CalibModelListener calibListener;

    /** Hears of the runs of the basin model while the editor is open. */
    CalibBasinListener runListener;

    protected CalibEditor() {
        super();
    }

    protected CalibEditor(Frame owner) {
        super(owner);
    }

    protected CalibEditor(Dialog owner) {
        super(owner);
    }

    /** Shows the rows again from the element's parameters. */
    abstract void refresh();

    /** Shows the result windows again from the compute's results. */
    abstract void refreshResults();
}
