/*
 * Reacts to grade scale changes in the sediment settings by refreshing the DynamicCapacityPanel's
 * grades first and then calling its fireRefresh, so listeners see the updated grades.
 */
package hms.gui.reservoir.editor;

import hms.model.basin.SedimentSettings;
import hms.model.basin.SedimentSettingsListener;
import hms.model.basin.sediment.BasinElement;

class DepositionModelListener extends SedimentSettingsListener {

    final DynamicCapacityPanel owner;

    DepositionModelListener(DynamicCapacityPanel panel, SedimentSettings settings) {
        owner = panel;
        super(settings);
    }

    @Override
    public void onGradeScale(BasinElement element) {
        owner.refreshGrades();
        owner.fireRefresh();
    }

}
