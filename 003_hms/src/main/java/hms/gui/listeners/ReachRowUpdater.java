/*
 * Copies one reach's linear reservoir sediment settings into its row of the panel's editable
 * table, as a Runnable so it can be queued and run later. run does nothing once the panel is
 * disposed, looks the reach up in the panel's basin by name, finds the first row whose column 0
 * matches that name, and fills columns 1 to 15 from the reach's sediment model and route method
 * before repainting. Each cell gets both a stored value and a displayed value, and the displayed
 * value may then fall back to the source value's own text.
 */
package hms.gui.listeners;

import hms.Messages;
import hms.gui.table.model.EditableTableModel;
import hms.model.basin.Reach;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.data.DataComparators;

class ReachRowUpdater implements Runnable {

    /**
     * Name of the reach to show; it is matched against column 0 with the data name comparator, not
     * with equals.
     */
    final String reachName;
    /**
     * Panel whose basin, table and disposed flag are read when run executes, not when the updater
     * is made.
     */
    final ReachTablePanel panel;

    ReachRowUpdater(ReachTablePanel aPanel, String aReachName) {
        panel = aPanel;
        reachName = aReachName;
    }

    @Override
    public void run() {
        // The updater may run after the panel has been disposed; returning here keeps it from
        // writing into that panel's table.
        if (panel.disposed) {
            return;
        }
        // The cast expects the named element to be a Reach; when getElement returns null, nothing
        // in the table changes.
        Reach reach = (Reach) panel.basin.getElement(reachName);
        if (reach != null) {
            // The model must be an EditableTableModel, since stored values and per-cell
            // editability are set on it.
            EditableTableModel model = (EditableTableModel) panel.table.getModel();
            // The row count is read once, so the scan expects no rows to be added or removed while
            // it runs.
            int numRows = model.getRowCount();
            for (int row = 0; row < numRows; row++) {
                String rowElementName = (String) model.getValueAt(row,0);
                // Only the first matching row is updated; the break after the repaint ends the
                // scan.
                if (DataComparators.getNameComparator().compare(rowElementName, reachName) == 0) {
                    //update row
                    BasinModel sedModel = reach.getSedimentModel();
                    // Expects the reach to route sediment with a linear reservoir; parameters 0 to
                    // 5 of that method fill columns 1 to 6 in order.
                    LinearReservoirRoute sedMethod = (LinearReservoirRoute) sedModel.getRouteMethod();
                    if (sedMethod.getParameter(0).hasValue()) {
                        // Value-cell pattern: a set parameter writes its text to both the stored
                        // and displayed value, an unset one writes empty strings to both.
                        model.setStoredValue(sedMethod.getParameter(0).toString(), row, 1);
                        model.setValueAt(sedMethod.getParameter(0).toString(), row, 1);
                    } else {
                        model.setStoredValue(new String(),row,1);
                        model.setValueAt(new String(), row, 1);
                    }
                    // When the displayed text is empty, only the displayed value is replaced by
                    // the parameter's toString, so the stored value stays empty. For example, with
                    // parameter 0 unset, column 1 is stored as an empty string and then shown as
                    // getParameter(0).toString().
                    if (((String)model.getValueAt(row,1)).length() < 1) {
                        model.setValueAt(sedMethod.getParameter(0).toString(), row, 1);
                    }
                    if (sedMethod.getParameter(1).hasValue()) {
                        model.setStoredValue(sedMethod.getParameter(1).toString(), row, 2);
                        model.setValueAt(sedMethod.getParameter(1).toString(), row, 2);
                    } else {
                        model.setStoredValue(new String(),row,2);
                        model.setValueAt(new String(), row, 2);
                    }
                    if (((String)model.getValueAt(row,2)).length() < 1) {
                        model.setValueAt(sedMethod.getParameter(1).toString(), row, 2);
                    }
                    if (sedMethod.getParameter(2).hasValue()) {
                        model.setStoredValue(sedMethod.getParameter(2).toString(), row, 3);
                        model.setValueAt(sedMethod.getParameter(2).toString(), row, 3);
                    } else {
                        model.setStoredValue(new String(),row,3);
                        model.setValueAt(new String(), row, 3);
                    }
                    if (((String)model.getValueAt(row,3)).length() < 1) {
                        model.setValueAt(sedMethod.getParameter(2).toString(), row, 3);
                    }
                    if (sedMethod.getParameter(3).hasValue()) {
                        model.setStoredValue(sedMethod.getParameter(3).toString(), row, 4);
                        model.setValueAt(sedMethod.getParameter(3).toString(), row, 4);
                    } else {
                        model.setStoredValue(new String(),row,4);
                        model.setValueAt(new String(), row, 4);
                    }
                    if (((String)model.getValueAt(row,4)).length() < 1) {
                        model.setValueAt(sedMethod.getParameter(3).toString(), row, 4);
                    }
                    if (sedMethod.getParameter(4).hasValue()) {
                        model.setStoredValue(sedMethod.getParameter(4).toString(), row, 5);
                        model.setValueAt(sedMethod.getParameter(4).toString(), row, 5);
                    } else {
                        model.setStoredValue(new String(),row,5);
                        model.setValueAt(new String(), row, 5);
                    }
                    if (((String)model.getValueAt(row,5)).length() < 1) {
                        model.setValueAt(sedMethod.getParameter(4).toString(), row, 5);
                    }
                    if (sedMethod.getParameter(5).hasValue()) {
                        model.setStoredValue(sedMethod.getParameter(5).toString(), row, 6);
                        model.setValueAt(sedMethod.getParameter(5).toString(), row, 6);
                    } else {
                        model.setStoredValue(new String(),row,6);
                        model.setValueAt(new String(), row, 6);
                    }
                    if (((String)model.getValueAt(row,6)).length() < 1) {
                        model.setValueAt(sedMethod.getParameter(5).toString(), row, 6);
                    }
                    // Column 7 holds the diameter table name; a null or empty name stores and
                    // shows the localized no-table placeholder instead.
                    if (sedModel.getDiameterTable().getName() != null && sedModel.getDiameterTable().getName().length() > 0){
                        model.setStoredValue(sedModel.getDiameterTable().getName(), row, 7);
                        model.setValueAt(sedModel.getDiameterTable().getName(), row, 7);
                    } else {
                        model.setStoredValue(Messages.getString("Global_SedimentLinResReach_TableNoName"),row,7);
                        model.setValueAt(Messages.getString("Global_SedimentLinResReach_TableNoName"), row, 7);
                    }
                    if (((String)model.getValueAt(row,7)).length() < 1) {
                        model.setValueAt(sedModel.getDiameterTable().getName().toString(), row, 7);
                    }
                    // Column 8 shows one of two labels: the length-depth label for the
                    // characteristic length erosion limit and the none label for any other method.
                    if (sedModel.getErosionLimit().getMethod().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
                        model.setStoredValue(Messages.getString("Global_SedimentLinResReach_LengthDepth"), row, 8);
                        model.setValueAt(Messages.getString("Global_SedimentLinResReach_LengthDepth"), row, 8);
                    } else {
                        model.setStoredValue(Messages.getString("Global_SedimentLinResReach_None"), row, 8);
                        model.setValueAt(Messages.getString("Global_SedimentLinResReach_None"), row, 8);
                    }
                    if (((String)model.getValueAt(row,8)).length() < 1) {
                        model.setValueAt(sedModel.getErosionLimit().toString(), row, 8);
                    }
                    // Column 9 works the same way for the fall velocity deposition limit; only
                    // that method also writes the temperature columns 10 to 12.
                    if (sedModel.getDepositionLimit().getMethod().equals(DepositionLimitMethod.FALL_VELOCITY)) {
                        model.setStoredValue(Messages.getString("Global_SedimentLinResReach_EffectiveDepth"), row, 9);
                        model.setValueAt(Messages.getString("Global_SedimentLinResReach_EffectiveDepth"), row, 9);

                        // With a temperature time series, the average temperature cell 11 is
                        // blanked and made read-only, and cell 12 holds the gage name. Otherwise
                        // the roles of 11 and 12 swap. The cell in use is made editable again.
                        if (sedModel.usesTemperatureTimeSeries()) {
                            // Column 10 names the temperature source: time series here, average in
                            // the other branch.
                            model.setStoredValue(Messages.getString("Global_SedimentLinResReach_TimeSeries"), row, 10);
                            model.setValueAt(Messages.getString("Global_SedimentLinResReach_TimeSeries"), row, 10);

                            // Both stored and displayed values are cleared before the cell is
                            // locked, so an earlier average temperature is not left showing.
                            model.setStoredValue("",row, 11);
                            model.setValueAt("", row, 11);
                            model.setCellEditable(false, row, 11); //set read only
                            model.setCellEditable(true, row, 12);

                            // Column 12 takes the temperature gage name, or the localized
                            // placeholder when the name is null or empty, as column 7 does.
                            if (sedModel.getTemperatureGageName() != null && sedModel.getTemperatureGageName().length() > 0){
                                model.setStoredValue(sedModel.getTemperatureGageName(), row, 12);
                                model.setValueAt(sedModel.getTemperatureGageName(), row, 12);
                            } else {
                                model.setStoredValue(Messages.getString("Global_SedimentLinResReach_TableNoName"),row,12);
                                model.setValueAt(Messages.getString("Global_SedimentLinResReach_TableNoName"), row, 12);
                            }
                            if (((String)model.getValueAt(row,12)).length() < 1) {
                                model.setValueAt(sedModel.getTemperatureGageName().toString(), row, 12);
                            }
                        } else {
                            model.setStoredValue(Messages.getString("Global_SedimentLinResReach_Average"), row, 10);
                            model.setValueAt(Messages.getString("Global_SedimentLinResReach_Average"), row, 10);

                            // The gage cell is cleared and locked the same way, so an earlier gage
                            // name is not left behind.
                            model.setStoredValue("", row, 12);
                            model.setValueAt("", row, 12);
                            model.setCellEditable(false, row, 12); //set read only
                            model.setCellEditable(true, row, 11);

                            // Column 11 follows the same set, unset and fallback pattern as
                            // columns 1 to 6, using the average temperature value.
                            if (sedModel.getAverageTemperature().hasValue()) {
                                model.setStoredValue(sedModel.getAverageTemperature().toString(), row, 11);
                                model.setValueAt(sedModel.getAverageTemperature().toString(), row, 11);
                            } else {
                                model.setStoredValue(new String(), row, 11);
                                model.setValueAt(new String(), row, 11);
                            }
                            if (((String)model.getValueAt(row,11)).length() < 1) {
                                model.setValueAt(sedModel.getAverageTemperature().toString(), row, 11);
                            }
                        }
                    } else {
                        // With any other deposition limit, columns 10 to 12 keep their previous
                        // values and editable flags.
                        model.setStoredValue(Messages.getString("Global_SedimentLinResReach_None"), row, 9);
                        model.setValueAt(Messages.getString("Global_SedimentLinResReach_None"), row, 9);
                    }
                    // This fallback check for column 9 runs after either branch, once the
                    // temperature columns are done.
                    if (((String)model.getValueAt(row,9)).length() < 1) {
                        model.setValueAt(sedModel.getDepositionLimit().toString(), row, 9);
                    }
                    // Columns 13 to 15 repeat the value-cell pattern with the sediment model's
                    // column values.
                    if (sedModel.getColumn13Value().hasValue()) {
                        model.setStoredValue(sedModel.getColumn13Value().toString(), row, 13);
                        model.setValueAt(sedModel.getColumn13Value().toString(), row, 13);
                    } else {
                        model.setStoredValue(new String(), row, 13);
                        model.setValueAt(new String(), row, 13);
                    }
                    if (((String)model.getValueAt(row,13)).length() < 1) {
                        model.setValueAt(sedModel.getColumn13Value().toString(), row, 13);
                    }
                    if (sedModel.getColumn14Value().hasValue()) {
                        model.setStoredValue(sedModel.getColumn14Value().toString(), row, 14);
                        model.setValueAt(sedModel.getColumn14Value().toString(), row, 14);
                    } else {
                        model.setStoredValue(new String(), row, 14);
                        model.setValueAt(new String(), row, 14);
                    }
                    if (((String)model.getValueAt(row,14)).length() < 1) {
                        model.setValueAt(sedModel.getColumn14Value().toString(), row, 14);
                    }
                    if (sedModel.getColumn15Value().hasValue()) {
                        model.setStoredValue(sedModel.getColumn15Value().toString(), row, 15);
                        model.setValueAt(sedModel.getColumn15Value().toString(), row, 15);
                    } else {
                        model.setStoredValue(new String(), row, 15);
                        model.setValueAt(new String(), row, 15);
                    }
                    if (((String)model.getValueAt(row,15)).length() < 1) {
                        model.setValueAt(sedModel.getColumn15Value().toString(), row, 15);
                    }
                    // One repaint after all columns are written makes the new values appear
                    // together.
                    panel.table.repaint();
                    break;
                }
            }
        }

    }
}
