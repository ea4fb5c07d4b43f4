/*
 * Relays sediment-model events from a reach to ReachSedEditPanel, and each callback reloads one
 * field from the model. A deposition-limiter change does more: it first rebuilds the percent
 * listener around the new limiter, then reloads the deposition combo and the percent field. The
 * panel creates this listener and detaches it in dispose.
 */
package hms.gui.basin.editor.reach;

import hms.ParamRange;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.BasinModelListener;
import hms.model.basin.sediment.DepositionLimiter;
import hms.model.basin.sediment.ErosionLimiter;

/////////////// ReachSedReachListener Class /////////////////////

class ReachSedReachListener extends BasinModelListener {

    final ReachSedEditPanel panel;


    /////////////// Initializing Instance Data <<listener>> /////

    ReachSedReachListener(ReachSedEditPanel panel, BasinModel basinModel) {
        super(basinModel);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events //////////////

    @Override
    public void onValueAdded(ParamRange value) {
        // The ParamRange argument is ignored here and in the callbacks below; each load method
        // rereads its value from the model.
        panel.loadBedDepth();
    }

    @Override
    public void onValueRemoved(ParamRange value) {
        panel.loadBedWidth();
    }

    @Override
    public void onValueReplaced(ParamRange value) {
        panel.loadActiveFactor();
    }

    @Override
    public void onValueCleared(ParamRange value) {
        panel.loadTempAverage();
    }

    @Override
    public void onFlagChanged(boolean value) {
        panel.loadTempMethod();
    }

    @Override
    public void onTextChanged(String value) {
        panel.loadTempGage();
    }

    @Override
    public void onSedimentChanged(DepositionLimiter limiter) {
        // The rebuild runs first so that later percent changes on the new limiter reach the panel.
        // The two loads then read the new limiter.
        panel.rebuildPercentListener();
        panel.loadDepositionLimit();
        panel.loadDepositionPercent();
    }

    @Override
    public void onSettingsChanged(ErosionLimiter limiter) {
        panel.loadErosionLimit();
    }

}
