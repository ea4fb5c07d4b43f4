package hms.gui.actions2;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window's basin items in step with the current basin: added, removed and renamed
 * elements redraw the map and, with changed element parameters, refresh the selection, method,
 * characteristics and zone items; a changed dirty flag refreshes the File items (save).
 */
class BasinListener extends hms.model.basin.BasinListener {
	final MainFrame mainFrame;

	BasinListener(MainFrame mainFrame, Basin basin) {
		super(basin);
		this.mainFrame = mainFrame;
	}

	@Override
	public void nameChanged(String basinName) {
		mainFrame.refreshViewItems();
	}

	@Override
	public void onElementAdded(BasinElement4 element) {
		elementsChanged();
	}

	@Override
	public void onElementRemoved(BasinElement4 element) {
		elementsChanged();
	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		elementsChanged();
	}

	@Override
	public void onBasinChanged(BasinElement4 element) {
		mainFrame.refreshMethodItems();
		mainFrame.refreshCharacteristicsItems();
	}

	@Override
	public void onDirtyChanged(boolean dirty) {
		SwingUtilities.invokeLater(new EnableFileItemsTask(mainFrame));
	}

	@Override
	public void basinChanged() {
		mainFrame.refreshMethodItems();
		mainFrame.updateZoneConfigCombo(false);
	}

	private void elementsChanged() {
		SwingUtilities.invokeLater(() -> {
			// the map draws the basin as it is when it paints
			if (mainFrame.getActiveMapPanel() != null) {
				mainFrame.getActiveMapPanel().repaint();
			}
		});
		mainFrame.refreshSelectionState();
		mainFrame.refreshMethodItems();
		mainFrame.refreshCharacteristicsItems();
	}
}
