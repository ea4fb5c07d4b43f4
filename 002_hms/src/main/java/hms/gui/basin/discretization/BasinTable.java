/*
 * Base Swing table for per-subbasin basin settings. It is created only through BasinTableBuilder,
 * whose build picks the concrete subclass. Subclass constructors call this one first and then set
 * up their own columns.
 */
package hms.gui.basin.discretization;

import hms.gui.components.table.HeaderRenderer;
import hms.gui.table.common.ModelTable;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.data.EntryListener;
import hms.model.data.PairedDataEditor;

import java.util.logging.Logger;

import javax.swing.ListSelectionModel;

public abstract class BasinTable extends ModelTable {
  private static final Logger logger = Logger.getLogger(BasinTable.class.getName());
  transient Basin basin;
  private final transient PairedDataEditor subbasinDataListener;
  private final transient EntryListener dataListener;

  BasinTable(BasinTableBuilder builder) {
    basin = builder.basin;
    // The model gets the same basin and method the builder checked. It is installed before any
    // subclass looks up columns by name.
    setModel(
            BasinTableModel.newBuilder()
                    .withBasinManager(builder.basin)
                    .withMethod(builder.method)
                    .build());
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    setSortingEnabled(false);
    setRowDeletionEnabled(false);
    setRowInsertionEnabled(false);
    setFixedColumnCount(0);
    setRowHeight(20);
    getTableHeader().setDefaultRenderer(new HeaderRenderer());
    // Each listener calls setDataChanged(true) on this table whenever its source reports an item
    // added, removed or changed.
    subbasinDataListener = new BasinTableSubbasinListener(this, ModelRegistry.getPairedDataManager());
    dataListener = new BasinTableDataListener(this, ModelRegistry.getRecordStore());
  }

  public static BasinTableBuilder newBuilder() {
    return new BasinTableBuilder();
  }
}
