/*
 * Keeps the panel's temperature gage choices in step with the gage manager. When a gage of type
 * TEMPERATURE_GAGE is removed, added or renamed, the choices are reloaded, and on remove or rename
 * two names are also passed to renameTemperatureGage. Events for other gage types are ignored.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;
import hms.model.data.GageType;

class TemperatureGageAdapter extends DataListenerAdapter {
  protected SwatReachSedimentPanel panel;
  final SwatReachSedimentPanel owner;
  
  public TemperatureGageAdapter(SwatReachSedimentPanel owner,SwatReachSedimentPanel panel,GageManager gageManager) {
    super(gageManager);
    this.owner = owner;
    this.panel = panel;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Once panel is cleared, any later event throws NullPointerException inside its try block, and
    // the empty catch turns that event into a no-op.
    panel = null;
  }

  @Override
  public void onGageRemoved(DataGage gage) {
    try {
      if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
        panel.refreshTemperatureGageChoices();
        // For a removed gage, the gage's own name goes first and the no-name text second, which is
        // the same argument order the rename handler uses for old and new names.
        panel.renameTemperatureGage(gage.getName(),Messages.getString("Global_SedimentSWATReach_TableNoName"));
      }
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onGageAdded(DataGage gage) {
    try {
      if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
        panel.refreshTemperatureGageChoices();
      }
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onGageRenamed(String oldName, DataGage gage) {
    try {
      if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
        panel.refreshTemperatureGageChoices();
        panel.renameTemperatureGage(oldName,gage.getName());
      }
    }
    catch (NullPointerException npe) {
    }
  }
}
