package hms.gui.diameter;

import hms.Messages;
import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

/**
 * Keeps the panel's diameter-percent tables and table names in step with paired data events. Other
 * paired data types are ignored.
 */
class PairedTableListener extends PairedDataEditor {
	protected SedimentPanel panel;
	final SedimentPanel outer;
	public PairedTableListener(SedimentPanel outer, SedimentPanel panel, PairedDataManager src) {
        super(src);
		this.outer = outer;
        this.panel = panel;
	}

	/**
	 * cleanup
	 */
	@Override
	public void dispose() {
		super.dispose();
		// After dispose the panel is null, so any later event throws NullPointerException, which
		// the catch swallows.
		panel = null;
	}

	/**
	 * called when paired data has been removed.
	 */
	@Override
	public void onDataChanged(PairedDataEvent pde) {
		try {
			if (pde.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshPairedTables();
				// After the lists are refreshed, the removed table's name is passed with the no-name
				// placeholder.
				panel.replaceTableName(pde.getName(),Messages.getString("Global_SedimentNONEReach_TableNoName"));
			}
		} catch (NullPointerException poe) { /* ignored */ }
	}

	/**
	 * called when new pairedData data has been added
	 */
	@Override
	public void onDataAdded(PairedDataEvent pde) {
		try {
			if (pde.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshPairedTables();
			}
		} catch (NullPointerException poe) { /* ignored */ }
	}

	/**
	 * called when paired data has been renamed; the string passed in
	 * is the old name
	 */
	@Override
	public void onDataRenamed(String oldPairedDataName, PairedDataEvent pairedInput) {
		try {
			if (pairedInput.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshPairedTables();
				panel.replaceTableName(oldPairedDataName, pairedInput.getName());
			}
		} catch (NullPointerException poe) { /* ignored */ }
	}
}
