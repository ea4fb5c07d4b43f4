/*
 * Passes record-store events to the owning BasinTable. Every add, removal or change, whatever the
 * entry, sets the table's data-changed flag to true, and nothing here clears it.
 */
package hms.gui.basin.discretization;

import hms.model.DataRegistry;
import hms.model.data.DataEntry;
import hms.model.data.EntryListener;

class BasinTableDataListener extends EntryListener {
  final BasinTable table;

  BasinTableDataListener(BasinTable owner, DataRegistry registry) {
    super(registry);
    table = owner;
  }

  @Override
  public void onItemAdded(DataEntry event) {
    table.setDataChanged(true);
  }

  @Override
  public void onItemRemoved(DataEntry event) {
    table.setDataChanged(true);
  }

  @Override
  public void onItemChanged(String name, DataEntry event) {
    table.setDataChanged(true);
  }
}
