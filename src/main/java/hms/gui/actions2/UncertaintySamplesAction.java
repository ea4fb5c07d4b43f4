/*
 * Menu action that opens the UncertaintySamples results view for the current compute, passing that
 * compute's component type and name and the element names selected at the moment of the click.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

/**
 * Compute > Uncertainty Samples of the current uncertainty analysis.
 */
class UncertaintySamplesAction extends AbstractAction {

	UncertaintySamplesAction() {
		super(Messages.getString("CO_UncertaintySamples_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ComputeResult result = ModelRegistry.getCurrentCompute();
		// With no current compute, nothing opens.
		if (result == null) {
			return;
		}
		Hms.hmsDialogManager().showResults("UncertaintySamples", result.getComponentType(), result.getName(),
				Arrays.asList(ModelRegistry.getSelectedNames()));
	}
}
