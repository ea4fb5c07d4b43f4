package hms.gui.actions2;

import java.awt.Dimension;
import java.awt.FontMetrics;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Puts the basin's zone configurations into the zone box of the component toolbar, selects the
 * active one (or the "none" entry), sizes the box to its longest entry and refreshes the zone
 * tools.
 */
class ZoneConfigComboTask implements Runnable {
	final MainFrame mainFrame;
	final DefaultComboBoxModel model;
	final String activeText;

	ZoneConfigComboTask(MainFrame mainFrame, DefaultComboBoxModel model, String activeText) {
		this.mainFrame = mainFrame;
		this.model = model;
		this.activeText = activeText;
	}

	@Override
	public void run() {
		JComboBox combo = mainFrame.getComponentComboBox();
		combo.setModel(model);
		if (activeText.length() > 0) {
			combo.setSelectedItem(activeText);
		} else {
			combo.setSelectedIndex(0);
		}
		String longest = "";
		for (int i = 0; i < model.getSize(); i++) {
			String str = (String) model.getElementAt(i);
			if (str.length() > longest.length()) {
				longest = str;
			}
		}
		FontMetrics metrics = combo.getFontMetrics(combo.getFont());
		int width = metrics.stringWidth(longest) + 26;
		combo.setMinimumSize(new Dimension(width, 20));
		combo.setMaximumSize(new Dimension(width, 20));
		combo.setPreferredSize(new Dimension(width, 20));
		mainFrame.updateActiveFrame();
	}
}
