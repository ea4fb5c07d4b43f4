/*
 * Repopulates the compute combo box through ComboBoxSupport.prepare, reselects the earlier text if
 * it is still listed, and then refreshes the main frame's compute controls.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

class ComboIndexKeeper implements Runnable {
	final MainFrame mainFrame;

	ComboIndexKeeper(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		JComboBox computeComboBox = mainFrame.getComputeComboBox();
		String previousText = (String) computeComboBox.getSelectedItem();
		ComboBoxSupport.prepare(computeComboBox);
		// The cast requires a DefaultComboBoxModel; a result of 0 or -1 (not found) selects the
		// first entry.
		if (((DefaultComboBoxModel) computeComboBox.getModel()).getIndexOf(previousText) > 0) {
			computeComboBox.setSelectedItem(previousText);
		} else {
			// Fall back to the first entry
			computeComboBox.setSelectedIndex(0);
		}
		mainFrame.refreshComputeControls();
	}

}
