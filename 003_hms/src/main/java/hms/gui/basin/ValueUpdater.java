package hms.gui.basin;

/**
 * Updates the values of the parameters.
 *
 */
class ValueUpdater implements Runnable {
	final KinematicReachPanel panel;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param h the panel
	 */
	ValueUpdater(KinematicReachPanel h) {
		panel = h;
	}
	
	/**
	 * Starts this.
	 */
	public void run() {
		// This reads the shape when it runs, as the label updater does, so the labels and values
		// match the same shape.
		hms.model.basin.CrossSectionShape shape = panel.getShape();
		
		// An unset parameter shows as an empty field. A shape matched by no branch leaves both
		// fields unchanged.
		String s;
		if (shape.equals(hms.model.basin.CrossSectionShape.CIRCULAR)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

		} else if (shape.equals(hms.model.basin.CrossSectionShape.DEEP)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

		} else if (shape.equals(hms.model.basin.CrossSectionShape.RECTANGLE)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

		} else if (shape.equals(hms.model.basin.CrossSectionShape.TRAPEZOID)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

			if (panel.reach.getSideSlope().hasValue()) {
				s = panel.reach.getSideSlope().toString();
			} else {
				s = "";
			}
			panel.sideField.setFieldText(s);

		} else if (shape.equals(hms.model.basin.CrossSectionShape.TRIANGLE)) {
			// TRIANGLE puts its side slope into dimensionField, matching the label chosen for it.
			if (panel.reach.getSideSlope().hasValue()) {
				s = panel.reach.getSideSlope().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);
		}
	}
}
