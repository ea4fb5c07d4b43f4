/*
 * Bridges basin change events to a BasinElementCombo. The superclass constructor binds the
 * observer to one basin, and each callback forwards to the owning combo: additions and removals
 * rebuild its whole list, while renames are passed on as a targeted rename.
 */
package hms.gui.combo;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinObserver2;

/**
 * Watches a basin for modifications.
 * <br><br>
 * Refreshes its owner when elements change
 * 
 *
 */
class BasinWatcher extends BasinObserver2 {
	final BasinElementCombo owner;
	/**
	 * Constructor
	 * @param owner control to refresh on basin changes
	 * @param basin basin watcher is constrained to
	 */
	BasinWatcher(BasinElementCombo owner, Basin basin){
		super(basin);
		this.owner = owner;
	}

	@Override
	public void elementAdded(BasinElement4 element){
		this.owner.refresh();
	}

	@Override
	public void elementRenamed(String oldName, String newName) {
		this.owner.renameElement(oldName, newName);
	}

	@Override
	public void elementRemoved(BasinElement4 element){
		this.owner.refresh();
	}
}
