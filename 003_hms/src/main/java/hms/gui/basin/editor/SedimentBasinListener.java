/*
 * Forwards grade-scale changes on the sediment settings to SedimentEditor, which reloads the scale
 * combo and the custom-grade table.
 */
package hms.gui.basin.editor;

import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.BasinElement;

class SedimentBasinListener extends SedimentListener {
    final SedimentEditor editor;

    SedimentBasinListener(SedimentEditor editor, SedimentSettings basin) {
        super(basin);
        this.editor = editor;
    }

    @Override
    public void onGradeScale(BasinElement e) {
        // The changed element is not used; updateGradeScale re-reads the scale from the settings.
        editor.updateGradeScale();
    }
}
