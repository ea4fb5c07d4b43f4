/*
 * Keeps the sediment panel's temperature gage choices current by reacting to gage manager events.
 * Each change, addition or rename of a temperature gage refreshes the panel's gage list, and
 * additions and renames then rewrite gage names held by the panel. Events for other gage types are
 * ignored.
 */
package hms.gui.diameter;

import hms.Messages;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;
import hms.model.data.DataGage;
import hms.model.data.GageType;

class TemperatureGageListener extends DataListenerAdapter {
	protected SedimentPanel panel;
	final SedimentPanel outer;
	public TemperatureGageListener(SedimentPanel outer, SedimentPanel panel, GageManager src) {
        super(src);
		this.outer = outer;
        this.panel = panel;
  }
  @Override
  public void dispose() {
     super.dispose();
     // Once panel is null, each later event throws inside its try block and is silently dropped.
     panel = null;
  }
  @Override
  public void onDataChanged(DataGage timeSeriesInfo) {
     try {
        if (timeSeriesInfo.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
          panel.refreshTemperatureGages();
        }
     }  catch (NullPointerException poe) { /* ignored */ }

  }
/**
 * called when new timeSeries data has been added
 */
  @Override
  public void onDataAdded(DataGage timeSeriesInfo) {
     try {
        if (timeSeriesInfo.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
          panel.refreshTemperatureGages();
          panel.replaceTemperatureGageName(timeSeriesInfo.getName(), Messages.getString("Global_SedimentNONEReach_TableNoName"));
        }
     } catch (NullPointerException poe) { /* ignored */ }
  }
  /**
   * called when timeSeries data has been renamed; the string passed in
   * is the old name
   */
  @Override
  public void onDataRenamed(String oldTimeSeriesName, DataGage DataGage) {
     try {
        if (DataGage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
          panel.refreshTemperatureGages();
          // The list is refreshed before the old name is replaced with the new one in the panel.
          panel.replaceTemperatureGageName(oldTimeSeriesName, DataGage.getName());
        }
     } catch (NullPointerException poe) { /* ignored */ }
  }
}
