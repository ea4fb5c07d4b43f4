/*
 * Swing menu action that passes the current compute's component type and name, together with the
 * registry's selected names, to the dialog manager under the results key SpatialAnimation.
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
 * Results > Spatial Animation of the current compute on the map.
 */
public class SpatialAnimationAction extends AbstractAction {

    public SpatialAnimationAction() {
        super(Messages.getString("RM_SpatialAnimation_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The compute is fetched on every click rather than kept in a field, so a compute chosen
        // after the action was built is the one used.
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // The string key selects the result view the dialog manager opens, while the other three
        // arguments identify the compute and the elements.
        Hms.hmsDialogManager().showResults("SpatialAnimation", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
