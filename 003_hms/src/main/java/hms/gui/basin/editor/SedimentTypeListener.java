/*
 * Relays a basin type change to SedimentTypePanel by refreshing its secondary panel.
 */
package hms.gui.basin.editor;

import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

class SedimentTypeListener extends ListenerBase {
    final SedimentTypePanel panelOwner;

    SedimentTypeListener(SedimentTypePanel panelOwner, Basin basin) {
        super(basin);
        this.panelOwner = panelOwner;
    }

    @Override
    public void onTypeChanged(int oldType) {
        // Reads the package-private field directly. Only the secondary panel's data is refreshed;
        // the layout is not rebuilt here.
        panelOwner.secondaryPanel.refresh();
    }
}
