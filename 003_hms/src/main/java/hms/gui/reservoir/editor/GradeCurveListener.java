/*
 * Reloads a GageSedimentEditor's grade curve field whenever the watched erosion parameters report
 * a curve change, ignoring the name passed in and re-reading it through the method.
 */
package hms.gui.reservoir.editor;

import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ErosionParametersListener;

class GradeCurveListener extends ErosionParametersListener {

    final GageSedimentEditor owner;

    GradeCurveListener(GageSedimentEditor editor, ErosionParameters parameters) {
        owner = editor;
        super(parameters);
    }

    @Override
    public void onCurveChanged(String name) {
        owner.refreshCurve();
    }

}
