package hms.gui.editors;

/**
 * Event-thread form of the hypothetical storm editor's enable rule, with the save permission read
 * when it was queued: with permission the controls are enabled, the pattern and reduction-table
 * choices (and their browse buttons) only when a table follows the none entry; without it every
 * input is disabled. It does nothing once the editor is disposed.
 */
class SetControlsEnabledTask implements Runnable {
	final HypotheticalStormPanel panel;
	final boolean allowSave;

	SetControlsEnabledTask(HypotheticalStormPanel panel, boolean allowSave) {
		this.panel = panel;
		this.allowSave = allowSave;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		if (allowSave) {
			panel.methodCombo.setEnabled(true);
			panel.uniformCombo.setEnabled(true);
			boolean patterns = panel.patternCombo.getModel().getSize() >= 2;
			panel.patternCombo.setEnabled(patterns);
			panel.patternButton.setEnabled(patterns);
			panel.durationField.setEnabled(true);
			panel.depthField.setEnabled(true);
			panel.areaReductionCombo.setEnabled(true);
			boolean tables = panel.arUserCombo.getModel().getSize() >= 2;
			panel.arUserCombo.setEnabled(tables);
			panel.arUserButton.setEnabled(tables);
			panel.areaField.setEnabled(true);
		} else {
			panel.methodCombo.setEnabled(false);
			panel.patternCombo.setEnabled(false);
			panel.patternButton.setEnabled(false);
			panel.durationField.setEnabled(false);
			panel.depthField.setEnabled(false);
			panel.areaReductionCombo.setEnabled(false);
			panel.arUserCombo.setEnabled(false);
			panel.arUserButton.setEnabled(false);
			panel.areaField.setEnabled(false);
			panel.uniformCombo.setEnabled(false);
		}
	}
}
