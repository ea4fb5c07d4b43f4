/*
 * Shows or hides the panel's dimension and side controls based on the shape the panel reports when
 * the task runs, and skips all work once the panel is disposed. The dimension label and field are
 * visible for every listed shape, and the side pair only for a trapezoid.
 */
package hms.gui.basin;

import hms.model.basin.CrossSectionShape;

/**
 * Updates the visibilities of the controls in the parameter editor.
 */
class VisibilityUpdater implements Runnable {
	final KinematicReachPanel panel;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param h the panel
	 */
	VisibilityUpdater(KinematicReachPanel h) {
		panel = h;
	}
	
	/**
	 * Updates the panel.
	 */
	public void run() {
		// don't do anything if disposed
		if (panel.disposed) return;

		CrossSectionShape shape = panel.getShape();

		// An unlisted shape, such as eight-point, leaves every control's visibility as it was.
		if (shape.equals(CrossSectionShape.CIRCULAR)) {
			panel.dimensionLabel.setVisible(true);
			panel.dimensionField.setVisible(true);
			panel.sideLabel.setVisible(false);
			panel.sideField.setVisible(false);
			
		} else if (shape.equals(CrossSectionShape.DEEP)) {
			panel.dimensionLabel.setVisible(true);
			panel.dimensionField.setVisible(true);
			panel.sideLabel.setVisible(false);
			panel.sideField.setVisible(false);
			
		} else if (shape.equals(CrossSectionShape.RECTANGLE)) {
			panel.dimensionLabel.setVisible(true);
			panel.dimensionField.setVisible(true);
			panel.sideLabel.setVisible(false);
			panel.sideField.setVisible(false);

		} else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
			// Only the trapezoid shows the side label and field, since it alone needs a base width
			// and a side slope.
			panel.dimensionLabel.setVisible(true);
			panel.dimensionField.setVisible(true);
			panel.sideLabel.setVisible(true);
			panel.sideField.setVisible(true);

		} else if (shape.equals(CrossSectionShape.TRIANGLE)) {
			panel.dimensionLabel.setVisible(true);
			panel.dimensionField.setVisible(true);
			panel.sideLabel.setVisible(false);
			panel.sideField.setVisible(false);

		}
	}
}
