/*
 * Copies the reach's width and side-slope values into the panel's text fields, choosing the fields
 * by the shape the panel reports when the task runs. A value that is not set is shown as an empty
 * field instead of its string form.
 */
package hms.gui.basin;

import hms.model.basin.CrossSectionShape;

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
		CrossSectionShape shape = panel.getShape();
		
		String s;
		if (shape.equals(CrossSectionShape.CIRCULAR)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

		} else if (shape.equals(CrossSectionShape.DEEP)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

		} else if (shape.equals(CrossSectionShape.RECTANGLE)) {
			if (panel.reach.getWidth().hasValue()) {
				s = panel.reach.getWidth().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);

		} else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
			// A trapezoid fills both fields: the base width goes into the dimension field and the
			// side slope into the side field.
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

		} else if (shape.equals(CrossSectionShape.TRIANGLE)) {
			// For a triangle the side slope goes into the dimension field, which matches the label
			// and visibility updaters that show only that field for this shape.
			if (panel.reach.getSideSlope().hasValue()) {
				s = panel.reach.getSideSlope().toString();
			} else {
				s = "";
			}
			panel.dimensionField.setFieldText(s);
		}
	}
}
