/*
 * Watches one GrainPercentDeposition and reloads the deposition-percent field whenever any grain's
 * value changes. The panel replaces and releases this listener through rebuildPercentListener
 * whenever the limiter changes.
 */
package hms.gui.basin.editor.reach;

import hms.ParamRange;
import hms.model.basin.sediment.GrainPercentDeposition;
import hms.model.basin.sediment.GrainPercentListener;
import hms.model.basin.sediment.GrainType;

class ReachSedPercentListener extends GrainPercentListener {

    final ReachSedEditPanel panel;


    ReachSedPercentListener(ReachSedEditPanel panel, GrainPercentDeposition properties) {
        super(properties);
        this.panel = panel;
    }


    @Override
    public void onDepositionChanged(GrainType grainType, ParamRange value) {
        // A change to any grain type reloads the field, even though the field shows only the clay
        // value.
        panel.loadDepositionPercent();
    }
}
