package hms.gui.action;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The gridded precipitation popup's Export Accumulated entry: opens the export view of the
 * accumulated gridded precipitation of the current meteorologic model.
 */
public class ExportAccumAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ExportAccumulatedPrecip");
    }
}
