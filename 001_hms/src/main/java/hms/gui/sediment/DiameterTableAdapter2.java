/*
 * Watches the data catalog's paired data events and keeps the panel's diameter table choices
 * current. Only DIAMETER_PERCENT_TABLE data triggers work: each event reloads the choices, and
 * remove and replace also call renameDiameterTable with the data's full name. Any
 * NullPointerException, including one from calling the panel after dispose, is swallowed, so that
 * event has no effect.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

class DiameterTableAdapter2 extends PairedDataEditor {
  protected SwatReachSedimentPanel panel;
  final SwatReachSedimentPanel owner;
  
  public DiameterTableAdapter2(SwatReachSedimentPanel owner, SwatReachSedimentPanel panel, DataCatalog dataCatalog) {
    super(dataCatalog);
    this.owner = owner;
    this.panel = panel;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Clearing panel cuts this editor off from the panel; later events then fail at the panel
    // call, and the catch absorbs the failure.
    panel = null;
  }

  @Override
  public void removePairedData(PairedData pd) {
    try {
      if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        panel.refreshDiameterTableChoices();
        // The removed table's full name is passed as the first, old-name argument and the no-name
        // text as the second, matching the oldName-then-new-name order used in replacePairedData.
        panel.renameDiameterTable(pd.getFullName(),Messages.getString("Global_SedimentSWATReach_TableNoName"));
      }
    }
    catch (NullPointerException npe) {
      // ignore
    }
  }

  @Override
  public void addPairedData(PairedData pd) {
    try {
      if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        panel.refreshDiameterTableChoices();
      }
    }
    catch (NullPointerException npe) {
      // ignore
    }
  }

  /**
   * This method is called just after the paired data's name/path has changed and we need to
   * update the display.
   *
   * @param oldName String -- this is the name before the change
   * @param pd PairedData -- this is the data after the rename
   */
  @Override
  public void replacePairedData(String oldName, PairedData pd) {
    try {
      if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        panel.refreshDiameterTableChoices();
        panel.renameDiameterTable(oldName,pd.getFullName());
      }
    }
    catch (NullPointerException npe) {
      // ignore
    }
  }
}
