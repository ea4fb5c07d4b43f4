/*
 * Keeps a searchable list of the grid names of one GridType from the shared grid store, always led
 * by a "--None--" entry. Names are loaded before the DataListener is attached to the store. The
 * rename and change handlers reload while keeping the current selection, and the overridden
 * setSelectedValue re-reads the store before every selection. detachListeners releases the store
 * listener.
 */
package hms.gui.combo;

import hms.gui.GuiListener;
import hms.gui.widget.SearchableComboBox;
import hms.model.ModelListener;
import hms.model.data.DataComparators;
import hms.model.data.DataListenerBase;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Combo box to display a list of existing HMS data
 * 
 */
public class DataSourceCombo extends SearchableComboBox<String> implements GuiListener {
	final GridManager store = ModelRegistry.getRecordStore(); //data controller
	final GridType dataType; //type of data to retrieve
	private final transient DataListenerBase sync; //observer for data store
	
	/**
	 * Constructor
	 * @param dataType type of data to list
	 */
	public DataSourceCombo(GridType dataType) {
		this.dataType = dataType;
		this.reloadOptions();
		this.sync = new DataListener(this, this.store);
	}
	
	@Override
	public void detachListeners() {
		Optional.ofNullable(this.sync).ifPresent(ModelListener::detach);
	}
	
	/**
	 * Updates the list of data available to select
	 * @return updated combo
	 */
	SearchableComboBox<String> reloadOptions(){
		this.loadItems();
		this.setSelectedValue("--None--");
		return this;
	}
	
	/**
	 * Refreshes the list if needed
	 * @param item updated item
	 */
	private void refreshIfMatch(DataItem item) {
		// Only grids of this combo's type trigger a reload; the old selection is saved first
		// because reloadOptions resets it to "--None--".
		if (item.getType().equals(this.dataType)) {
			String selected = this.getSelectedValue();
			this.reloadOptions().setSelectedValue(selected);
		}
	}
	
	/**
	 * Handles a name change to a data item
	 * @param item renamed item
	 * @param oldName name prior to renaming
	 */
	final void onRenamed(DataItem item, String oldName) {
		if(item.getType().equals(this.dataType)) {
			String selected = this.getSelectedValue();
			// Example: if "Grid A" is selected and that item is renamed, the selection moves to
			// its new name; renaming any other grid keeps "Grid A".
			if(Objects.equals(selected, oldName)) {
				selected = item.getName();
			}
			this.reloadOptions().setSelectedValue(selected);
		}
	}

	/**
	 * Gets the type of data listed
	 * @return data type
	 */
	public GridType getDataType() {
		return this.dataType;
	}

	/**
	 * Loads the list of items in the data store
	 */
	private void loadItems() {
		var items = this.store.getGridsOfType(this.dataType)
				.stream().map(DataItem::getName)
				.sorted(DataComparators.nameComparator())
				.collect(Collectors.toList());
		
		// Inserted after sorting, so the placeholder stays first whatever order the comparator
		// gives.
		items.add(0, "--None--");
		
		this.setItems(items);
	}
	
	@Override
	public void setSelectedValue(String selected) {
		this.loadItems();
		super.setSelectedValue(selected);
	}

}
