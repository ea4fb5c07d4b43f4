package hms.gui.actions2;

import hms.map.MapView;

/**
 * Shows the element labels of the selected map (none or names) as the checked item of View > Element Labels; without a map neither is checked.
 */
class LabelItemsTask implements Runnable {
	final MainFrame mainFrame;

	LabelItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		MapView view = mainFrame.getActiveMapPanel();
		boolean names = view != null && view.isNameLabelsShown();
		mainFrame.noLabelItem.setSelected(view != null && !names);
		mainFrame.nameLabelItem.setSelected(names);
	}
}
