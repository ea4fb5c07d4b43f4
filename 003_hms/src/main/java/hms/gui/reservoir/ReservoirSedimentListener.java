/*
 * Passes basin-level sediment changes on to a ReservoirElementPanel as a "Refresh" event.
 */
package hms.gui.reservoir;

import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

class ReservoirSedimentListener extends ListenerBase {
    final ReservoirElementPanel panel;

    ReservoirSedimentListener(ReservoirElementPanel panel, Basin basin) {
        super(basin);
        this.panel = panel;
    }

    @Override public void changed(boolean sedGlobal) {
        // The sedGlobal flag is ignored, so any change prompts a refresh.
        panel.fireRefresh();
    }
}
