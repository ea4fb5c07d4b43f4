/*
 * Swing menu action that requests the SpatialStatistics result view for the current compute,
 * passing its component type and name and the selected element names from the model registry.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import java.util.Arrays;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Results > Spatial Statistics of the current compute.
 */
public class SpatialStatisticsAction extends AbstractAction {

    public SpatialStatisticsAction() {
        super(Messages.getString("RM_SpatialStatistics_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The compute is read fresh on each click and is not stored by the action.
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // Arrays.asList gives a fixed-size view of the selected-name array, so the receiver cannot
        // add to or remove from it.
        Hms.hmsDialogManager().showResults("SpatialStatistics", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
