/*
 * Listens to a reach's erosion parameters and reloads the grade-curve table in a ReachSedEditPanel
 * whenever the erosion source changes. loadGradeCurve reads the table name from those same
 * parameters.
 */
package hms.gui.basin.editor.reach;

import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ErosionParametersListener;

/////////////// ReachSedErosionListener Class ///////////////////

class ReachSedErosionListener extends ErosionParametersListener {

    final ReachSedEditPanel panel;


    /////////////// Initializing Instance Data <<listener>> /////

    ReachSedErosionListener(ReachSedEditPanel panel, ErosionParameters properties) {
        super(properties);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events //////////////

    @Override
    public void onErosionSourceChanged(String value) {
        // The new value is ignored, and the panel rereads the table name from the model.
        panel.loadGradeCurve();
    }

}
