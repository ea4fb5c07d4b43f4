package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens to data table events and updates the basin editor.
 */
class DataTableListener extends hms.model.data.DataDocumentListener {
	/** The editor to update. */
	protected BasinEditor editor;
    final BasinEditor owner;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param j the editor
	 * @param a the editor to update
	 * @param data the data document
	 */
	public DataTableListener(BasinEditor j, BasinEditor a, hms.model.data.DataDocument data) {
        owner = j;
        super(data);
		this.editor = a;
	}

	/**
	 * Clears the table listener.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// After disposal the editor is null, so a late event throws a NullPointerException that
		// the handlers catch and log.
		editor = null;
	}
	
	/**
	 * Updates the editor when a table is added.
	 *
	 * @param table1 the table that was added
	 */
	@Override
	public void tableAdded(hms.model.data.DataTable table1) {
		try {
			// Only distance-elevation tables affect the editor, and other table types are ignored.
			// A null table1 or a disposed editor ends up in the catch below.
			if (table1.getType().equals(hms.model.data.TableType.DISTANCE_ELEVATION_TABLE)) {
				editor.updateTables(false);
				// Adding or removing a table refreshes both the table lists and the components. A
				// rename refreshes only the tables.
				editor.updateComponents(false);
			}
		} catch (NullPointerException e) {
			// The exception is logged as a warning instead of being passed back to the data
			// document that fired the event.
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Updates the editor when a table is removed.
	 *
	 * @param table1 the old table
	 */
	@Override
	public void tableRemoved(hms.model.data.DataTable table1) {
		try {
			if (table1.getType().equals(hms.model.data.TableType.DISTANCE_ELEVATION_TABLE)) {
				editor.updateTables(false);
				editor.updateComponents(false);
			}
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Updates the editor when the table name changes.
	 *
	 * @param s the new name
	 * @param table1 the table whose name changes
	 */
	@Override
	public void tableRenamed(String s, hms.model.data.DataTable table1) {
		try {
			if (table1.getType().equals(hms.model.data.TableType.DISTANCE_ELEVATION_TABLE)) {
				// A rename changes only the name, so the components are not rebuilt.
				editor.updateTables(false);
			}
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}
}
