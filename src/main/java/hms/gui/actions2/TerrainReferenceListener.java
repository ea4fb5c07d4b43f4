package hms.gui.actions2;

import hms.model.basin.settings.ModelRecord;

/**
 * Keeps the main window's characteristics and discretization items in step with the terrain the
 * current basin is built on: once its grids are recomputed (the record's refresh tells the basin
 * that it changed) the items are refreshed.
 */
class TerrainReferenceListener extends hms.model.basin.BasinListener {
	final MainFrame mainFrame;

	TerrainReferenceListener(MainFrame mainFrame, ModelRecord reference) {
		super(reference.getBasin());
		this.mainFrame = mainFrame;
	}

	@Override
	public void basinChanged() {
		mainFrame.refreshCharacteristicsItems();
		mainFrame.refreshDiscretizationItems();
	}
}
