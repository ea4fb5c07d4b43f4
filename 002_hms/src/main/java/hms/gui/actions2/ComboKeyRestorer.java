/*
 * Repopulates the compute combo box and restores its selection, swapping the entry shown for
 * firstKey to the entry for secondKey, then refreshes the compute controls.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

class ComboKeyRestorer implements Runnable {
	final MainFrame mainFrame;
	final String firstKey;
	final String secondKey;

	ComboKeyRestorer(MainFrame mainFrame, String firstKey, String secondKey) {
		this.mainFrame = mainFrame;
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	@Override
	public void run() {
		JComboBox computeComboBox = mainFrame.getComputeComboBox();
		String savedOptionText = (String) computeComboBox.getSelectedItem();
		ComboBoxSupport.prepare(computeComboBox);
		// Entries are compared by ComboBoxSupport.keyText; a selection must exist, because equals
		// is called on the saved text.
		if (savedOptionText.equals(ComboBoxSupport.keyText(firstKey))) {
			computeComboBox.setSelectedItem(ComboBoxSupport.keyText(secondKey));
		} else {
			computeComboBox.setSelectedItem(savedOptionText);
		}
		mainFrame.refreshComputeControls();
	}
}
