package hms.gui.results.animation;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Fires the refresh method when the selected variable is changed.
 */
class VariableSelectionListener implements ItemListener {
	
	/** The toolbar. */
	final AnimationToolbar toolbar;
	
	/**
	 * Constructor
	 * @param toolbar
	 */
	VariableSelectionListener(AnimationToolbar toolbar) {
		this.toolbar = toolbar;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// A change fires a deselect event for the old item and a select event for the new one.
		// Matching against the current selection refreshes once per change.
		if (toolbar.variableCombo.getSelectedItem().equals(e.getItem())) {
			// Only refresh when the event's item is the current selection
			toolbar.refreshAnimationState();
		}
	}
}
