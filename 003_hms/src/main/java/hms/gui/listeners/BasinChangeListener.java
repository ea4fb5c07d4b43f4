/*
 * Asks a reach table panel to reload its reaches whenever the sediment settings passed to the
 * constructor report a grade scale change.
 */
package hms.gui.listeners;

import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.BasinElement;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinChangeListener extends SedimentListener {

    private ReachTablePanel target;
    final ReachTablePanel owner;

    /**
     * @param anOwner
     * @param aTarget
     * @param aSettings
     */
    public BasinChangeListener(ReachTablePanel anOwner, ReachTablePanel aTarget, SedimentSettings aSettings) {
        super(aSettings);
        owner = anOwner;
        target = aTarget;
    }

    /**
     * Unregisters this listener.
     */
    @Override
    public void detach() {
        super.detach();
        // With target cleared, a callback that still arrives throws NullPointerException, which
        // onGradeScale catches and logs as a warning.
        target = null;
    }

    @Override
    public void onGradeScale(BasinElement aReachElement) {
        try {
            target.reloadReaches();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

}
