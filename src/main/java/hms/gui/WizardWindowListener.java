package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the auto-forecast wizard's window asks a running import to stop, as its Cancel button
 * does.
 */
class WizardWindowListener extends WindowAdapter {

    final AutoForecastWizard wizard;

    WizardWindowListener(AutoForecastWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        wizard.cancelFlag.set(true);
    }
}
