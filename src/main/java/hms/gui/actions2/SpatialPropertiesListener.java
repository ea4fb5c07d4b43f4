package hms.gui.actions2;

import hms.model.basin.spatial.SpatialProperties;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window's GIS items in step with the current basin's spatial properties: a
 * changed coordinate system (told through the basin) or map layer refreshes the GIS, view and
 * characteristics items.
 */
class SpatialPropertiesListener extends hms.model.basin.BasinListener {
	final MainFrame mainFrame;

	SpatialPropertiesListener(MainFrame mainFrame, SpatialProperties properties) {
		super(properties.getBasin());
		this.mainFrame = mainFrame;
	}

	@Override
	public void basinChanged() {
		SwingUtilities.invokeLater(new EnableMapItemsTask(mainFrame));
		mainFrame.refreshCharacteristicsItems();
	}

	@Override
	public void layerChanged(String layer) {
		mainFrame.refreshViewItems();
		mainFrame.refreshCharacteristicsItems();
	}
}
