package hms.gui.actions2;

import hms.model.ProgramSettings;
import hms.model.ProgramSettingsAdapter;

/**
 * Follows the program settings for the main window: a new number of decimals shown redraws the
 * results views and compute items.
 */
class ProgramSettingsListener extends ProgramSettingsAdapter {
	final MainFrame mainFrame;

	ProgramSettingsListener(MainFrame mainFrame, ProgramSettings settings) {
		super(settings);
		this.mainFrame = mainFrame;
	}

	@Override
	public void decimalsChanged(int decimals) {
		mainFrame.refreshComputeViews();
	}
}
