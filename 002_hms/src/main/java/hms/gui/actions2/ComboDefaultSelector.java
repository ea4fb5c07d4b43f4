/*
 * Rebuilds the compute combo box with ComboBoxSupport.prepare, keeps the earlier choice where it
 * can, then refreshes the main frame's compute controls.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

class ComboDefaultSelector implements Runnable {
	final MainFrame mainFrame;

	ComboDefaultSelector(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		JComboBox computeComboBox = mainFrame.getComputeComboBox();
		// The text is read before prepare runs so it can be looked up in the model afterwards.
		String previousText = (String) computeComboBox.getSelectedItem();
		ComboBoxSupport.prepare(computeComboBox);
		// Index 0 and a missing item (-1) both end on the first entry; the model must be a
		// DefaultComboBoxModel.
		if (((DefaultComboBoxModel) computeComboBox.getModel()).getIndexOf(previousText) > 0)
		{
			computeComboBox.setSelectedItem(previousText);
		} else {
			// Fall back to the first entry
			computeComboBox.setSelectedIndex(0);
		}
		mainFrame.refreshComputeControls();
	}
}
