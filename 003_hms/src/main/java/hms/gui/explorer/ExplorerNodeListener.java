/*
 * Forwards model node events to ExplorerController, passing the event source from the base class
 * with each call. dispose drops the controller reference, so a later event raises
 * NullPointerException, which the handler catches and logs at WARNING.
 */
package hms.gui.explorer;

import hms.model.basin.LockOrderListener;
import hms.model.basin.ModelListenerBase;

import java.util.logging.Level;
import java.util.logging.Logger;

class ExplorerNodeListener extends ModelListenerBase {

    private ExplorerController explorer;

    ExplorerNodeListener(LockOrderListener modelBud, ExplorerController explorer) {
        super(modelBud);
        this.explorer = explorer;
    }

    @Override
    public void dispose() {
        super.dispose();
        explorer = null;
    }

    @Override
    public void nodesChanged() {
        try {
            explorer.refreshModelNodes(getSource());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void nodeDisplayChanged(int precision, int displayMode, int unitSystem) {
        try {
            // Precision, display mode and unit system are handed over unchanged, together with the
            // source.
            explorer.updateModelNodes(getSource(), precision, displayMode, unitSystem);
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
