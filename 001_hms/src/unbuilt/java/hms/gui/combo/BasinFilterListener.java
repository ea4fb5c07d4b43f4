/*
 * Relays basin additions and removals from a MetModel to a BasinFilterCombo.
 */
package hms.gui.combo;

import hms.Messages;
import hms.model.met.MetListener;
import hms.model.met.MetModel;

/**
 * Listens for changes in the basin model
 * 
 *
 */
class BasinFilterListener extends MetListener{
	final BasinFilterCombo parent; //parent combo box
	/**
	 * Constructor
	 * @param parent parent combo
	 * @param model met model
	 */
	BasinFilterListener(BasinFilterCombo parent, MetModel model) {
		super(model);
		this.parent = parent;
	}
	
	@Override
	public void basinAdded(String name) {
		Object selected = this.parent.getSelectedItem();
		this.parent.refresh();
		if (selected != null)
			this.parent.setSelectedItem(selected);
	}
	
	@Override
	public void basinRemoved(String name) {
		// The selection is saved before refresh replaces the model; if the removed basin was
		// selected, the all-basins entry is chosen instead, so removing a selected "B1" leaves the
		// filter on all basins.
		String selected = String.valueOf(this.parent.getSelectedItem());
		this.parent.refresh();
		if (selected.equals(name))
			this.parent.setSelectedItem(Messages.getString("Filter_AllBasins"));
		else
			this.parent.setSelectedItem(selected);
	}
	
}
