package hms.gui.editor;

import hms.model.basin.reservoir.OutflowType;
import hms.model.basin.sediment.StorageTableKind;

/**
 * Sets storageCombo to match an OutflowType. If nothing ends up selected it picks the first entry,
 * and it marks the editor dirty.
 */
class StorageMethodUpdater implements Runnable {
	
	final ReservoirEditor editor;
	
	final OutflowType method;
	
	StorageMethodUpdater(ReservoirEditor editor, OutflowType method) { 
		this.editor = editor;
		this.method = method;
	}
	
	@Override
	public void run() {
		// While editor.ignoreUpdates is true nothing changes, including the dirty flag.
		if ( editor.ignoreUpdates ) {
			return;
		}
		String selectedItem = (String) editor.storageCombo.getSelectedItem();
		if ( method.equals(OutflowType.STORAGE_OUTFLOW) ) {
			// setSelectedItem is called only when the shown label differs. selectItem is called
			// for the matching label in every branch.
			if ( !selectedItem.equals(StorageTableKind.STORAGE_OUTFLOW.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.STORAGE_OUTFLOW.getLabel()); 
			}
			editor.storageCombo.selectItem(StorageTableKind.STORAGE_OUTFLOW.getLabel());
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE_OUTFLOW) ) {
			if ( !selectedItem.equals(StorageTableKind.ELEVATION_STORAGE_OUTFLOW.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.ELEVATION_STORAGE_OUTFLOW.getLabel());
			}
			editor.storageCombo.selectItem(StorageTableKind.ELEVATION_STORAGE_OUTFLOW.getLabel());
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE_AREA_OUTFLOW) ) {
			if ( !selectedItem.equals(StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.getLabel());
			}
			editor.storageCombo.selectItem(StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.getLabel());
		} else if ( method.equals(OutflowType.ELEVATION_AREA_OUTFLOW) ) {
			if ( !selectedItem.equals(StorageTableKind.ELEVATION_AREA_OUTFLOW.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.ELEVATION_AREA_OUTFLOW.getLabel());
			}
			editor.storageCombo.selectItem(StorageTableKind.ELEVATION_AREA_OUTFLOW.getLabel());
		} else if ( method.equals(OutflowType.ELEVATION_AREA) ) {
			if ( !selectedItem.equals(StorageTableKind.ELEVATION_AREA.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.ELEVATION_AREA.getLabel());
			}
			editor.storageCombo.selectItem(StorageTableKind.ELEVATION_AREA.getLabel());
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE) ) {
			if ( !selectedItem.equals(StorageTableKind.ELEVATION_STORAGE.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.ELEVATION_STORAGE.getLabel());
			}
			editor.storageCombo.selectItem(StorageTableKind.ELEVATION_STORAGE.getLabel());
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE_AREA) ) {
			if ( !selectedItem.equals(StorageTableKind.ELEVATION_STORAGE_AREA.getLabel()) ) {
				editor.storageCombo.setSelectedItem(StorageTableKind.ELEVATION_STORAGE_AREA.getLabel());
			}
			editor.storageCombo.selectItem(StorageTableKind.ELEVATION_STORAGE_AREA.getLabel());
		}
		// The index can stay at -1 when the OutflowType has no branch above or its label is not in
		// the model. In that case the first entry is chosen. An empty model is left with nothing
		// selected.
		if ( editor.storageCombo.getSelectedIndex() < 0 ) {
			if ( editor.storageCombo.getModel().getSize() > 0 ) {
				editor.storageCombo.setSelectedIndex(0);
				editor.storageCombo.selectItem((String) editor.storageCombo.getSelectedItem());
			}
		}
		// Reached on every run past the guard, even when the selection did not change.
		editor.setDirty(true);
	}
}
