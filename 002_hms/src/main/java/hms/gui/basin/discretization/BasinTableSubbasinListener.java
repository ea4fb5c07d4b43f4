/*
 * Does for the paired-data manager what BasinTableDataListener does for the record store. Each
 * added, removed or changed paired-data item, whatever its name or content, sets the owning
 * table's data-changed flag to true, and this class never resets it.
 */
package hms.gui.basin.discretization;

import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;

class BasinTableSubbasinListener extends PairedDataEditor {
  final BasinTable table;

  BasinTableSubbasinListener(BasinTable owner, PairedDataManager manager) {
    super(manager);
    table = owner;
  }

  @Override
  public void onItemAdded(PairedDataEvent event) {
    table.setDataChanged(true);
  }

  @Override
  public void onItemRemoved(PairedDataEvent event) {
    table.setDataChanged(true);
  }

  @Override
  public void onItemChanged(String name, PairedDataEvent event) {
    table.setDataChanged(true);
  }
}
