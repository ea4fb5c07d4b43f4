/*
 * Rebuilds the compute combo box and reselects the earlier entry, except that the entry for
 * firstOption is swapped for the entry for secondOption; compute controls are refreshed
 * afterwards.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

class ComboOptionRestorer implements Runnable {
	final MainFrame mainFrame;
	final String firstOption;
	final String secondOption;

	ComboOptionRestorer(MainFrame mainFrame, String firstOption, String secondOption) {
		this.mainFrame = mainFrame;
		this.firstOption = firstOption;
		this.secondOption = secondOption;
	}

	@Override
	public void run() {
		JComboBox computeComboBox = mainFrame.getComputeComboBox();
		String previousText = (String) computeComboBox.getSelectedItem();
		ComboBoxSupport.prepare(computeComboBox);
		// Text matching optionText(firstOption) becomes optionText(secondOption); any other text,
		// including secondOption's own, is reselected unchanged.
		if (previousText.equals(ComboBoxSupport.optionText(firstOption))) {
			computeComboBox.setSelectedItem(ComboBoxSupport.optionText(secondOption));
		} else {
			computeComboBox.setSelectedItem(previousText);
		}
		mainFrame.refreshComputeControls();
	}

}
