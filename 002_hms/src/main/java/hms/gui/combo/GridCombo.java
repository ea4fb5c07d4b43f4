package hms.gui.combo;

import hms.model.data.GridType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;
import hms.model.data.GridManager;
import hms.model.data.DataModelHandle;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.model.data.grid.DataItem;
import hms.model.ModelListener;

/**
 * A combo box that displays all the grids for the given content type.
 * It is fully automatic in that it is linked to the 
 * state of the underlying {@link DataStore} instance.
 * Changes to the underlying model are reflected automatically in the GUI.
 */
@SuppressWarnings("serial")
public class GridCombo extends SearchableComboBox {
	private final GridType contentType;
	private final transient GridManager gridStore;
	private final transient DataModelHandle gridListener;
	
	/**
	 * Fields are set first because refreshItems reads gridStore and contentType. The listener is
	 * registered before the first load.
	 */
	public GridCombo(GridType contentType) {
		this.contentType = contentType;
		this.gridStore = ModelRegistry.getDataStore();
		this.gridListener = new GridListener(this, gridStore, contentType);
		refreshItems();
	}
	
	final void refreshItems() {
		List<String> itemsList = new ArrayList<>();
		// The none entry always comes first, so the list is never empty and "no grid" stays
		// selectable.
		itemsList.add(Messages.getString("Grid_None"));
		// Only grids of this combo's content type, sorted by name.
		itemsList.addAll(gridStore.getGrids(contentType).stream().map(DataItem::getName).sorted(DataComparators.nameComparator()).collect(Collectors.toList()));
		String[] items = itemsList.toArray(new String[0]);
		setModel(new DefaultComboBoxModel<>(items));
	}
	
	public void release() {
		Optional.ofNullable(gridListener).ifPresent(ModelListener::release);
	}
}
