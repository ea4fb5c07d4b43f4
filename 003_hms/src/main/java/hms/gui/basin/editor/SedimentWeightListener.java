/*
 * Forwards changes to specific gravity and the three unit weights to SedimentEditor. Each callback
 * ignores the ParamRange passed in and calls the editor method that re-reads that value, and for
 * weights its label and units. Grade-scale changes arrive through SedimentBasinListener instead.
 */
package hms.gui.basin.editor;

import hms.ParamRange;
import hms.model.basin.sediment.SedimentProperties2;
import hms.model.basin.sediment.SedimentPropertiesObserver;

class SedimentWeightListener extends SedimentPropertiesObserver {
    /**
     * The editor that owns this observer; it detaches the observer in its dispose.
     */
    final SedimentEditor editor;

    SedimentWeightListener(SedimentEditor editor, SedimentProperties2 sediment) {
        super(sediment);
        this.editor = editor;
    }

    @Override
    public void onSpecificGravityChanged(ParamRange q) {
        editor.updateSpecificGravity();
    }

    @Override
    public void onUnitWeightClayChanged(ParamRange q) {
        editor.updateClayWeight();
    }

    @Override
    public void onUnitWeightSiltChanged(ParamRange q) {
        editor.updateSiltWeight();
    }

    @Override
    public void onUnitWeightSandGravelChanged(ParamRange q) {
        editor.updateSandWeight();
    }
}
