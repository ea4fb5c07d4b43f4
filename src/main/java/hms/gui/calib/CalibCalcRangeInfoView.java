package hms.gui.calib;

import hms.model.data.TimeWindow;
import hms.model.element.ComputeResult;

import javax.swing.JLabel;

/**
 * Shows the time window of the compute a calibration was computed over. Its SpecListener marks it
 * no longer valid (greyed) once the current compute is not a forecast over the same window.
 */
class CalibCalcRangeInfoView extends JLabel {

	/** The compute whose window is shown. */
	final ComputeResult specification;
	private final SpecListener listener;
	private boolean valid = true;

	CalibCalcRangeInfoView(ComputeResult specification) {
		this.specification = specification;
		TimeWindow window = specification == null ? null : specification.getTimeWindow();
		setText(window == null ? "" : window.getDisplayName());
		listener = new SpecListener(this, this);
	}

	/** Whether the window shown is still that of the current compute. */
	boolean isRangeValid() {
		return valid;
	}

	void setValid(boolean valid) {
		this.valid = valid;
		setEnabled(valid);
	}

	/** Stops following the current compute. */
	void dispose() {
		listener.dispose();
	}
}
