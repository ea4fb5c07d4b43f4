/*
 * Rewrites the captions and tooltips of the kinematic reach panel's parameter labels to match the
 * panel's current cross-section shape, appending the units of the reach's width or side slope in
 * parentheses, then lays the panel out again. The shape is read from the panel when the task runs,
 * not at construction, so it reflects the panel's state at that moment.
 */
package hms.gui.basin;

import hms.model.basin.CrossSectionShape;

/**
 * Updates the labels of the parameter fields.
 */
class LabelUpdater implements Runnable {
	final KinematicReachPanel panel;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param h the panel
	 */
	LabelUpdater(KinematicReachPanel h) {
		panel = h;
	}
	
	/**
	 *  Starts this.
	 */
	public void run() {

		// don't do anything if disposed
		if (panel.disposed) return;

		CrossSectionShape shape = panel.getShape();

		// Circular, deep and rectangle shapes all caption the width value with its units; only the
		// circle calls that value a diameter.
		if (shape.equals(CrossSectionShape.CIRCULAR)) {
			String s = hms.Messages.get("HKW_Diameter_L").concat(
				" (" + panel.reach.getWidth().getUnits() + ")"
			);
			panel.dimensionLabel.setLabelText(s);
			panel.dimensionLabel.setToolTipText(hms.Messages.get("HKW_Diameter_TT"));

		} else if (shape.equals(CrossSectionShape.DEEP)) {
			String s = hms.Messages.get("HKW_Width_L").concat(
				" (" + panel.reach.getWidth().getUnits() + ")"
			);
			panel.dimensionLabel.setLabelText(s);
			panel.dimensionLabel.setToolTipText(hms.Messages.get("HKW_Width_TT"));

		} else if (shape.equals(CrossSectionShape.RECTANGLE)) {
			String s = hms.Messages.get("HKW_Width_L").concat(
				" (" + panel.reach.getWidth().getUnits() + ")"
			);
			panel.dimensionLabel.setLabelText(s);
			panel.dimensionLabel.setToolTipText(hms.Messages.get("HKW_Width_TT"));

		} else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
			String s = hms.Messages.get("HKW_Bwidth_L").concat(
				" (" + panel.reach.getWidth().getUnits() + ")"
			);
			panel.dimensionLabel.setLabelText(s);
			panel.dimensionLabel.setToolTipText(hms.Messages.get("HKW_Bwidth_TT"));

			// The trapezoid branch is the only one that also writes the side label, because this
			// shape needs both a base width and a side slope.
			s = hms.Messages.get("HKW_Side_L").concat(
				" (" + panel.reach.getSideSlope().getUnits() + ")"
			);
			panel.sideLabel.setLabelText(s);
			panel.sideLabel.setToolTipText(hms.Messages.get("HKW_Side_TT"));

		} else if (shape.equals(CrossSectionShape.TRIANGLE)) {
			// A triangle has no width entry, so its side slope takes over the dimension label.
			String s = hms.Messages.get("HKW_Side_L").concat(
				" (" + panel.reach.getSideSlope().getUnits() + ")"
			);
			panel.dimensionLabel.setLabelText(s);
			panel.dimensionLabel.setToolTipText(hms.Messages.get("HKW_Side_TT"));
		}
		
		// These calls run even when no branch matched, for example for an eight-point shape, in
		// which case the labels keep their old text.
		panel.invalidate();
		panel.validate();
		panel.repaint();
	}
}
