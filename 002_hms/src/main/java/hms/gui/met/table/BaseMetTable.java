/*
 * Wraps a MetTableModel, built from the config's meteorology and method, in a BasinTable. It sets
 * single-interval selection, 20-pixel rows and the custom header renderer, and turns off sorting,
 * copy, paste and frozen columns. It also attaches one listener to the registry's point store and
 * one to its record store. refresh() detaches the model and both listeners.
 */
package hms.gui.met.table;

import hms.gui.components.table.BasinTable;
import hms.gui.components.table.HeaderRenderer;
import hms.model.data.ModelRegistry;
import hms.model.data.EntryListener;
import hms.model.data.PairedDataEditor;
import hms.model.met.MetModel;

import javax.swing.ListSelectionModel;

/**
 * Base Met table class
 */
public abstract class BaseMetTable
    extends BasinTable {

  private final transient EntryListener zoneListener;
  private final transient PairedDataEditor basinListener;
  /**
   * TableModel for this table.
   */
  MetTableModel tableModel;

  transient MetModel met;

  BaseMetTable(MetTableModelBuilder inputs) {
    met = (MetModel) inputs.meteorology;

    // Without a method there is nothing to build the model from, so construction stops with
    // IllegalStateException and never reaches the final listener fields.
    if (inputs.method != null) {
      tableModel = MetTableModel.builder()
          .setMeteorology(inputs.meteorology)
          .setMethod(inputs.method)
          .build();
      this.setModel(tableModel);
      this.getSelectionModel().setSelectionMode(
          ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      this.setSortingEnabled(false);
      this.setCopyEnabled(false);
      this.setPasteEnabled(false);
      this.setFrozenColumnCount(0);
      this.setRowHeight(20);
      this.getTableHeader().setDefaultRenderer(new HeaderRenderer());
      this.basinListener = new MetDataListener(this, ModelRegistry.getPointStore());
      this.zoneListener = new MetSourceListener(this, ModelRegistry.getRecordStore());

    } else {
      throw new IllegalStateException("TableModel could not be initialized");
    }
  }

  public static MetTableModelBuilder newConfig() {
    return new MetTableModelBuilder();
  }

  public void refresh() {
    this.tableModel.detach();
    this.basinListener.detach();
    this.zoneListener.detach();
  }

}
