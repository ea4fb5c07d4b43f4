package hms.gui.actions2;

import hms.model.element.DataSelection;

/**
 * Ties the main window to the compute selected for results. The selection has nothing to
 * register with, so the listener holds it until detach lets go of it.
 */
class DataSelectionListener {
	final MainFrame mainFrame;
	private DataSelection selection;

	DataSelectionListener(DataSelection selection, MainFrame mainFrame) {
		this.selection = selection;
		this.mainFrame = mainFrame;
	}

	/** The selection held; null after detach. */
	DataSelection getSelection() {
		return selection;
	}

	void detach() {
		selection = null;
	}
}
