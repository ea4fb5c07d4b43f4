/*
 * Selects the combo box entry for a cross-section shape fixed at construction and stores the same
 * localized text as the box's last selection. Both calls use the same message key, so the shown
 * and remembered selections stay in step.
 */
package hms.gui.basin;

import hms.model.basin.CrossSectionShape;

/**
 * Updates the shape selection.
 */
class ShapeSelectionUpdater implements Runnable {
    /**
     * Fixed when the task is created, so a later change to the panel's shape does not change what
     * this run selects.
     */
    final CrossSectionShape shape;
	final KinematicReachPanel panel;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param h the panel
	 * @param au1 the shape
	 */
	ShapeSelectionUpdater(KinematicReachPanel h, CrossSectionShape au1) {
		panel = h;
		shape = au1;
	}
	
	/**
	 * Starts this.
	 */
	public void run() {

		// don't do anything if disposed
		if (panel.disposed) return;

		// Shapes without a branch here, such as eight-point, leave the shape box untouched.
		if (shape.equals(CrossSectionShape.CIRCULAR)) {
			panel.shapeBox.setSelectedItem(hms.Messages.get("HKW_Shape_Circle"));
			panel.shapeBox.setLastSelection(hms.Messages.get("HKW_Shape_Circle"));
			
		} else if (shape.equals(CrossSectionShape.DEEP)) {
			panel.shapeBox.setSelectedItem(hms.Messages.get("HKW_Shape_Deep"));
			panel.shapeBox.setLastSelection(hms.Messages.get("HKW_Shape_Deep"));
			
		} else if (shape.equals(CrossSectionShape.TRAPEZOID)) {
			panel.shapeBox.setSelectedItem(hms.Messages.get("HKW_Shape_Trapezoid"));
			panel.shapeBox.setLastSelection(hms.Messages.get("HKW_Shape_Trapezoid"));

		} else if (shape.equals(CrossSectionShape.TRIANGLE)) {
			panel.shapeBox.setSelectedItem(hms.Messages.get("HKW_Shape_Triangle"));
			panel.shapeBox.setLastSelection(hms.Messages.get("HKW_Shape_Triangle"));

		} else if (shape.equals(CrossSectionShape.RECTANGLE)) {
			panel.shapeBox.setSelectedItem(hms.Messages.get("HKW_Shape_Rectangle"));
			panel.shapeBox.setLastSelection(hms.Messages.get("HKW_Shape_Rectangle"));
		}
	}
}
