/*
 * Forwards name-text changes of a basin to its editor through setNameText, which queues the label
 * update on the event thread. release detaches from the basin and clears basinPanel. A later
 * change then raises a NullPointerException, which the handler catches and drops.
 */
package hms.gui.editors;

import hms.model.basin.Basin;
import hms.model.basin.BasinObserver2;

/**
 * A class to implement event watching for the name field of the editor
 */
class BasinNameListener extends BasinObserver2 {
	/** the editor to refresh with the event updates */
	private BasinPanelBase basinPanel;
private final BasinPanelBase panel;

	/**
	 * Create and install a new model watcher
	 */
	public BasinNameListener( BasinPanelBase parent, BasinPanelBase instance, Basin basin )
	{
		super(basin);
		basinPanel=instance;
		panel = parent;
	}

	/**
	 * Stop and release the managed event source
	 */
	@Override
	public void release()
	{
		super.release();
		
		basinPanel=null;
	}

	/**
	 * When the text for this editor is updated then the editor's name needs to be changed
	 * @param obj the new name
	 */
	@Override
	public void onTextChanged(String obj) {
		try {
			basinPanel.setNameText(obj);
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
