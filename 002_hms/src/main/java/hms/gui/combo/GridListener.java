/*
 * Rebuilds a GridCombo when a grid of its content type is added, removed or renamed, and ignores
 * grids of other types. Removal and rename save the selected text first, because refreshItems
 * installs a new model whose first entry becomes selected.
 */
package hms.gui.combo;

import hms.model.data.GridType;
import hms.model.DataRegistry;
import hms.model.data.DataModelHandle;
import hms.model.data.grid.Grid;

import hms.Messages;

/**
 * Listeners to auto-update the values in the global combo box
 */
/* package */class GridListener extends DataModelHandle {
	final GridType contentType;
	final GridCombo combo;
	
	GridListener(GridCombo combo, DataRegistry registry, GridType contentType) {
		super(registry);
		this.combo = combo;
		this.contentType = contentType;
	}
	
	@Override
	public void gridAdded(Grid g) {
		if (g.getGridType().equals(contentType)) {
			// No selection is restored here, so after an add the new model's first entry, the none
			// label, is selected.
			combo.refreshItems();
		}
	}

	@Override
	public void gridRemoved(Grid g) {
		if (g.getGridType().equals(contentType)) {
			String selected = String.valueOf(combo.getSelectedItem());
			combo.refreshItems();
			// A removed grid that was selected falls back to the none label, which refreshItems
			// always puts first.
			if (g.getName().equals(selected)) {
				combo.setSelectedItem(Messages.getString("Grid_None"));
			} else {
				combo.setSelectedItem(selected);
			}
		}
	}

	@Override
	public void gridRenamed(String oldName, Grid g) {
		if (g.getGridType().equals(contentType)) {
			String selected = String.valueOf(combo.getSelectedItem());
			combo.refreshItems();
			// Example: renaming G1 to G2 while G1 is selected moves the selection to G2.
			if (selected.equals(oldName)) {
				combo.setSelectedItem(g.getName());
			} else {
				combo.setSelectedItem(selected);
			}
		}
	}
}
