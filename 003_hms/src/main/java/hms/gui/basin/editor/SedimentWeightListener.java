package hms.gui.basin.editor;

import hms.Quantity;
import hms.model.basin.sediment.SedimentProperties2;
import hms.model.basin.sediment.SedimentPropertiesObserver;

/**
 * Keeps the editor's inputs in step with the sediment properties. Each callback reloads just its
 * own row, ignores the passed quantity and rereads the model instead.
 */
class SedimentWeightListener extends SedimentPropertiesObserver {
    final SedimentEditor editor;

    SedimentWeightListener(SedimentEditor editor, SedimentProperties2 sediment) {
        super(sediment);
        this.editor = editor;
    }

    @Override
    public void onSpecificGravityChanged(Quantity q) {
        editor.updateSpecificGravity();
    }

    @Override
    public void onUnitWeightClayChanged(Quantity q) {
        editor.updateClayWeight();
    }

    @Override
    public void onUnitWeightSiltChanged(Quantity q) {
        editor.updateSiltWeight();
    }

    @Override
    public void onUnitWeightSandGravelChanged(Quantity q) {
        editor.updateSandWeight();
    }
}
