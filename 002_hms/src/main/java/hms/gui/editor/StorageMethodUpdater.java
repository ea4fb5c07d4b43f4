/*
 * Runnable that syncs the editor's storage combo to an OutflowType and then marks the editor
 * dirty. Unless editor.ignoreUpdates is set, it maps each of the seven handled types to its
 * localized label, calls setSelectedItem only if that label differs from the current selection,
 * and always calls selectItem. If nothing ends up selected it falls back to the first entry. The
 * dirty flag is set last, even when the method matched no branch.
 */
package hms.gui.editor;

import hms.Messages;
import hms.model.basin.reservoir.OutflowType;

class StorageMethodUpdater implements Runnable {
	
	final ReservoirEditor editor;
	
	final OutflowType method;
	
	StorageMethodUpdater(ReservoirEditor editor, OutflowType method) { 
		this.editor = editor;
		this.method = method;
	}
	
	@Override
	public void run() {
		if ( editor.ignoreUpdates ) {
			return;
		}
		// A null selection becomes an empty string, so the equals comparisons below still work
		// when nothing is selected, for example before the combo has been filled.
		String selectedItem = editor.storageCombo.getSelectedItem() == null ? "" : (String) editor.storageCombo.getSelectedItem();
		if ( method.equals(OutflowType.STORAGE_OUTFLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_SO")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_SO")); 
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_SO"));
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE_OUTFLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_ESO")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_ESO"));
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_ESO"));
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE_AREA_OUTFLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_ESAO")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_ESAO"));
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_ESAO"));
		} else if ( method.equals(OutflowType.ELEVATION_AREA_OUTFLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_EAO")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_EAO"));
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_EAO"));
		} else if ( method.equals(OutflowType.ELEVATION_AREA) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_EA")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_EA"));
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_EA"));
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_ES")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_ES"));
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_ES"));
		} else if ( method.equals(OutflowType.ELEVATION_STORAGE_AREA) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Store_ESA")) ) {
				editor.storageCombo.setSelectedItem(Messages.get("ElementReservoir_Store_ESA"));
			}
			editor.storageCombo.selectItem(Messages.get("ElementReservoir_Store_ESA"));
		}
		// A negative index means the label matched nothing in the model. With three entries and an
		// unlisted label, entry 0 becomes the selection and is passed to selectItem; an empty
		// model stays unselected.
		if ( editor.storageCombo.getSelectedIndex() < 0 ) {
			if ( editor.storageCombo.getModel().getSize() > 0 ) {
				editor.storageCombo.setSelectedIndex(0);
				editor.storageCombo.selectItem((String) editor.storageCombo.getSelectedItem());
			}
		}
		editor.setDirty(true);
	}
}
