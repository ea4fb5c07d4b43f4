/*
 * Keeps the diameter choices and names on a FischerReachPanel in step with diameter percent tables
 * in a DataCatalog. The catalog reports each add, remove or replace to the three overrides below.
 * Each override ignores every other paired data type, and each refreshes the combo before it
 * rewrites names. Any NullPointerException is swallowed, including those that come after dispose.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

/**
 * A class to copy pertinent changes in a paired data to the diameter table on the table view
 */
class DiameterTableListener extends PairedDataEditor {

  /**
   * The fischers reach view
   */
  final FischerReachPanel view;
  /**
   * The fishcers reach table to update
   */
  protected FischerReachPanel table;

  /**
   * a constructor
   */
  public DiameterTableListener(FischerReachPanel reachPanel, FischerReachPanel reachTable, DataCatalog atm) {
    // The catalog goes to PairedDataEditor, and both panels are kept for the callbacks; only table
    // is used below.
    super(atm);
    view = reachPanel;
    table = reachTable;
  }

  /**
   * cleans up references
   */
  @Override
  public void dispose() {
    super.dispose();
    // dispose clears table but not view; a later callback then throws on table and the catch ends
    // it quietly.
    table = null;
  }

  /**
   * Whenever a paired data is added to the catalog, refresh the diameter combo
   */
  @Override
  public void addPairedData(PairedData pd) {
    try {
      // Only DIAMETER_PERCENT_TABLE entries matter; a null pd or a null type also ends in the
      // catch, with nothing refreshed.
      if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
        table.refreshDiameterCombo();
    }
    catch (NullPointerException e) {
    }//sync error, ignore
  }

  /**
   * Whenever a paired data is removed from the catalog, refresh the diameter combo
   * and replace the paired data name in the table view for the deleted data with no name
   */
  @Override
  public void removePairedData(PairedData pd) {
    try {
      // The combo is refreshed first so the deleted table is gone from the choices; then every row
      // naming it shows the no-name text.
      if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        //1st refresh the combo
        table.refreshDiameterCombo();
        //now replace name
        table.replaceDiameterName(pd.getFullName(), Messages.getString("Global_SedimentFischersReach_TableNoName"));
      }
    }
    catch (NullPointerException e) {
    }//sync error, ignore
  }

  /**
   * Whenever a paired data is replaced in the catalog, update the diameter combo,
   *  and change the reach grid to reflect the new diameter name
   */
  @Override
  public void replacePairedData(String oldName, PairedData pd) {
    try {
      // On replace, the grid swaps oldName for the replacement's full name, so a renamed table
      // keeps its rows linked.
      if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        table.refreshDiameterCombo();
        //now replace name on grid
        table.replaceDiameterName(oldName, pd.getFullName());
      }
    }
    catch (NullPointerException e) {
    }//sync error, ignore
  }
}
