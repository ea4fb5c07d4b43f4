/*
 * Swing menu action that requests the UncertaintyStatistics result view for the current compute,
 * passing its component type and name and the selected element names.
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
 * Compute > Uncertainty Statistics of the current uncertainty analysis.
 */
public class UncertaintyStatisticsAction extends AbstractAction {

    public UncertaintyStatisticsAction() {
        super(Messages.getString("CO_UncertaintyStatistics_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action itself checks only that a compute exists, not its type. It passes whatever
        // compute is current at click time.
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // The selected names are wrapped in a fixed-size list, which is empty when nothing is
        // selected.
        Hms.hmsDialogManager().showResults("UncertaintyStatistics", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
