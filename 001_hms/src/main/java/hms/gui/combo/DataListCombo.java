/*
 * Keeps a searchable list of the full names of paired data records of one PairedDataType from the
 * shared point store, always led by a "--None--" entry. Names are loaded before the
 * PairedDataListener is created. The rename and change handlers reload while holding the current
 * selection, and the overridden setSelectedValue reloads the list before every selection.
 * detachListeners releases the store listener.
 */
package hms.gui.combo;

import hms.gui.GuiListener;
import hms.gui.widget.SearchableComboBox;
import hms.model.data.DataCatalog;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Combo box to display a list of existing HMS data
 * 
 */
public class DataListCombo extends SearchableComboBox<String> implements GuiListener {
	private final DataCatalog dataStore = ModelRegistry.getPointStore(); //data controller
	private final PairedDataType owner; //type of data to retrieve
	private final transient PairedDataEditor listener; //observer for data store
	
	/**
	 * Constructor
	 * @param owner type of data to list
	 */
	public DataListCombo(PairedDataType owner) {
		this.owner = owner;
		this.resetOptions();
		this.listener = new PairedDataListener(this, this.dataStore);
	}
	
	@Override
	public void detachListeners() {
		Optional.ofNullable(this.listener).ifPresent(PairedDataEditor::detach);
	}
	
	/**
	 * Updates the list of data available to select
	 * @return updated combo
	 */
	private SearchableComboBox<String> resetOptions(){
		this.loadItems();
		this.setSelectedValue("--None--");
		return this;
	}
	
	/**
	 * Refreshes the list if needed
	 * @param change updated item
	 */
	private void onChange(PairedData change) {
		if (change.getType().equals(this.owner)) {
			// Records of other types are ignored; the selection is saved first because
			// resetOptions puts it back to "--None--".
			String selected = this.getSelectedValue();
			this.resetOptions().setSelectedValue(selected);
		}
	}
	
	/**
	 * Handles a name change to a data item
	 * @param item renamed item
	 * @param oldName name prior to renaming
	 */
	final void onRename(PairedData item, String oldName) {
		if(item.getType().equals(this.owner)) {
			String selected = this.getSelectedValue();
			// Example: if "Gage A" is selected and that record is renamed, the selection moves to
			// the record's new full name; renaming any other record keeps "Gage A".
			if(Objects.equals(selected, oldName)) {
				selected = item.getFullName();
			}
			this.resetOptions().setSelectedValue(selected);
		}
	}

	/**
	 * Gets the type of data listed
	 * @return data type
	 */
	public PairedDataType getOwner() {
		return this.owner;
	}

	/**
	 * Loads the list of items in the data store
	 */
	private void loadItems() {
		// Full names, not short names, are both listed here and compared against the selection in
		// onRename, so the two must use the same form.
		var items = this.dataStore.getRecords(this.owner)
				.stream().map(PairedData::getFullName)
				.sorted(DataComparators.nameComparator())
				.collect(Collectors.toList());
		
		// Added after sorting, so the placeholder stays first.
		items.add(0, "--None--");
		
		this.setItems(items);
	}
	
	@Override
	public void setSelectedValue(String selected) {
		this.loadItems();
		super.setSelectedValue(selected);
	}
}
