package hms.gui.editor;

import hms.model.data.GridType;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.EntryListener;

/**
 * Model listener that watches the data manager for applicable changes. */
class GridDataListener
  extends EntryListener {

  /** Owner, used for synchronization of panel's web. */
  private TempGridPanel owner;

  final TempGridPanel panel;

  /** Construct with all of needed components for listening.  */
  public GridDataListener(
    final TempGridPanel panel,
    final TempGridPanel owner,
    final GridManager dataManager) {
    // Listens to the data store passed in.
    super(dataManager);
    this.panel = panel;
    this.owner = owner;
  }

  @Override
  public void close() {
    super.close();
    // Clears owner, so later events fail with NullPointerException and are ignored.
    this.owner = null;
  }

  @Override
  public void entryAdded(DataEntry entry) {
    try {
      // Only temperature entries can appear in the grid combo; other types are ignored.
      if (entry.getContentType().equals(GridType.TEMPERATURE)) {
        // The reload is queued on the event thread, as events may come from elsewhere.
        this.owner.reloadGridModelLater();
      }
    } catch (NullPointerException npe) {
      // closed
    }
  }

  @Override
  public void entryRemoved(DataEntry entry) {
    try {
      if (entry.getContentType().equals(GridType.TEMPERATURE)) {
        // A removed grid must leave the combo list.
        this.owner.reloadGridModelLater();
      }
    } catch (NullPointerException npe) {
      // closed
    }

  }

  @Override
  public void entryRenamed(String oldName, DataEntry entry) {
    try {
      if (entry.getContentType().equals(GridType.TEMPERATURE)) {
        // The list holds names, so a rename needs a reload.
        this.owner.reloadGridModelLater();
      }
    } catch (NullPointerException npe) {
      // closed
    }

  }

}
