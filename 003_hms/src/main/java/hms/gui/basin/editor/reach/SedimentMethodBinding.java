/*
 * Links a method panel to the reach's sediment settings. A grade-scale change makes the panel
 * recompute its grade-dependent fields and then fire Refresh so the tab lays out its rows again.
 */
package hms.gui.basin.editor.reach;

import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.BasinElement;

class SedimentMethodBinding extends SedimentListener {
    final SedimentMethodPanel panel;

    SedimentMethodBinding(SedimentMethodPanel panel, SedimentSettings params) {
        super(params);
        this.panel = panel;
    }

    @Override
    public void onGradeScale(BasinElement element) {
        this.panel.recalculate();
        this.panel.fireRefresh();
    }
}
