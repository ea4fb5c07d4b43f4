package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Results > Peak Flow Summary of the current depth-area analysis: each of its points.
 */
class PeakFlowSummaryListener implements ActionListener {
	final MainFrame mainFrame;

	PeakFlowSummaryListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ComputeResult result = ModelRegistry.getCurrentCompute();
		if (result == null) {
			return;
		}
		// every point of the analysis, whatever is selected
		Hms.hmsDialogManager().showResults("PeakFlowSummary", result.getComponentType(), result.getName(), List.of());
	}
}
