/*
 * Asks the dialog manager for the project dialog keyed ForecastZones; the menu label comes from
 * Messages, and nothing is checked first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Forecast Zones of the current forecast.
 */
public class ForecastZonesAction extends AbstractAction {

    public ForecastZonesAction() {
        super(Messages.getString("CO_ForecastZones_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ForecastZones");
    }
}
