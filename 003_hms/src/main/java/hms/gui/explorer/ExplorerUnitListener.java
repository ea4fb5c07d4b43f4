/*
 * Relays basin collection events to ExplorerController: an added basin gets its own node, and a
 * general change refreshes all basin nodes of the source collection. After dispose clears the
 * controller, these calls throw NullPointerException, which is caught and logged at WARNING.
 */
package hms.gui.explorer;

import hms.model.basin.Basin;
import hms.model.basin.BasinCollectionListener;
import hms.model.basin.BasinModel;

import java.util.logging.Level;
import java.util.logging.Logger;

class ExplorerUnitListener extends BasinCollectionListener {

    private ExplorerController explorer;

    ExplorerUnitListener(BasinModel basin, ExplorerController explorer) {
        super(basin);
        this.explorer = explorer;
    }

    @Override
    public void dispose() {
        super.dispose();
        explorer = null;
    }

    @Override
    public void basinAdded(Basin unitSystem) {
        try {
            // The Basin object itself is handed over, not just its name.
            explorer.addBasinNode(unitSystem);
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void basinsChanged() {
        try {
            explorer.refreshBasinNodes(getSource());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
