/*
 * Keeps a ReservoirElementPanel in step with changes to its reservoir element's route method and
 * sediment setting.
 */
package hms.gui.reservoir;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.RouteChange;

class ReservoirRouteListener extends ElementAdapter {
    final ReservoirElementPanel panel;

    ReservoirRouteListener(ReservoirElementPanel panel, ReservoirElement element) {
        super(element);
        this.panel = panel;
    }

    @Override public void routeChanged(RouteChange change) {
        panel.refreshRouteCombo();
        panel.rebuildRouteEditor();
        // The refresh fires last, so the view rebuilds its rows with the new editor's components.
        panel.fireRefresh();
    }

    @Override public void sedimentToggled(boolean sedEnabled) {
        // Resetting the sediment editor makes it show the toggled state.
        if (panel.sedimentPanel != null)
            panel.sedimentPanel.reset();
    }
}
