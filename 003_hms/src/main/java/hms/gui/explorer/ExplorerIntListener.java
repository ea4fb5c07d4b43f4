package hms.gui.explorer;

import hms.model.ProgramSettings;
import hms.model.ProgramSettingsAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for interface events
 */
class ExplorerIntListener extends ProgramSettingsAdapter {
    /** gui controller object */
    private ExplorerController controller;

    /**
     * Initializes a new instance of the class
     *
     * @param intfMgr interface
     * @param ec controller
     */
    ExplorerIntListener(ProgramSettings intfMgr,
            ExplorerController ec) {
        super(intfMgr);
        controller = ec;
    }

    /** Closes this instance */
    @Override
    public void close() {
        super.close();
        // After this the controller is null; a later event is logged as a warning.
        controller = null;
    }

    /**
     * Responds to change in default number display
     *
     * @param numOfDec number of displayed decimals
     */
    @Override
    public void decimalsChanged(int numOfDec) {

        try {
            // The new decimal count is not passed on; all displayed values are refreshed instead.
            controller.refreshValues();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, ex, ex::getMessage);
        }
    }
}
