package hms.gui.actions2;

import hms.model.basin.DisplayProperties;

import javax.swing.SwingUtilities;

/**
 * Keeps View > Flow checked as the current basin's display properties say: a change of the flow
 * layer sets the item from them.
 */
class DisplayPropertiesListener extends hms.model.basin.BasinListener {
	final MainFrame mainFrame;
	final DisplayProperties properties;

	DisplayPropertiesListener(MainFrame mainFrame, DisplayProperties properties) {
		super(properties.getBasin());
		this.mainFrame = mainFrame;
		this.properties = properties;
		layerChanged("Flow");
	}

	@Override
	public void layerChanged(String layer) {
		if ("Flow".equals(layer)) {
			SwingUtilities.invokeLater(() -> mainFrame.flowItem.setSelected(properties.isShowFlow()));
		}
	}
}
