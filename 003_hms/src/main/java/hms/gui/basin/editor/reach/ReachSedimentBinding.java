package hms.gui.basin.editor.reach;

import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.SedimentRoute;

/**
 * When the route method changes, the combo is resynced and the method panel is rebuilt for the new
 * method, whose rows the tab then shows.
 */
class ReachSedimentBinding extends BasinListener {
    final ReachSedimentPanel panel;

    ReachSedimentBinding(ReachSedimentPanel panel, BasinModel basinModel) {
        super(basinModel);
        this.panel = panel;
    }

    @Override
    public void onAttributeChanged(SedimentRoute method) {
        this.panel.refreshMethodCombo();
        this.panel.rebuildMethodPanel();
        // the tab lays out the new method's rows
        this.panel.fireRefresh();
    }
}
