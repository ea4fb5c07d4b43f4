/*
 * Refreshes one reach's row in the outer panel's element table from that reach's sediment
 * parameters. The run method finds the row whose first column matches the reach name, then writes
 * columns 1 to 9: table name, reach length method, depth method, the time-series-or-average choice
 * with its value, and Options A to C. Each written cell is set both as original value and as
 * current value. If the panel is disposed, the reach is missing or no row matches, nothing
 * changes.
 */
package hms.gui.diameter;

import hms.Messages;
import hms.gui.common.table.ElementTableModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.erosion.SedimentParameters;
import hms.model.data.DataComparators;

class SedimentRowUpdater implements Runnable {
	final String reachName;
	final SedimentPanel outer;
	SedimentRowUpdater(SedimentPanel outer, String reachName) {
		this.outer = outer;
		this.reachName = reachName;
	}
	 public void run() {
	// Returns at once when the outer panel is disposed, before the basin or table is touched.
	if (outer.disposed) return;
	ReachElement selectedReach = (ReachElement) outer.basin.getElement(reachName);

		if (selectedReach != null) {
			ElementTableModel model = (ElementTableModel) outer.table.getModel();
			int row = -1;
          int rowsize = model.getRowCount();
			// Linear scan of column 0 where the first row whose name compares equal under the name
			// comparator wins; for rows Reach-1 and Reach-2 with reachName Reach-2, row becomes 1.
			for (int newrow = 0; newrow < rowsize; newrow++) {
				String testName = (String) model.getValueAt(newrow, 0);
				if (DataComparators.nameComparator().compare(testName, reachName) == 0) {
					row = newrow;
					break;
				}
          }
          // A reach with no table row leaves the table unchanged and unrepainted.
          if (row == -1) return;
					{
						SedimentParameters selectedSed = selectedReach.getSedimentParameters();
			{
				{ // table name column
					// A null or empty table name shows the no-name placeholder instead, in both
					// the original and the current value.
					if (selectedSed.getTableReference().getTableName() != null
						&& selectedSed.getTableReference().getTableName().length() > 0) {
						model.setOriginalValue(selectedSed.getTableReference().getTableName(), row, 1);
						model.setValueAt(selectedSed.getTableReference().getTableName(), row, 1);
					} else {
						model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_TableNoName")
							, row, 1);
						model.setValueAt(Messages.getString("Global_SedimentNONEReach_TableNoName")
							, row, 1);
					}
				// Each column ends with this fallback: if the cell still reads empty after being
				// set, the parameter's own toString text becomes the current value only, while the
				// original value stays as set above.
				if (((String) model.getValueAt(row, 1))
						.length() < 1) {
						model.setValueAt(
							selectedSed
								.getTableReference()
								.getTableName()
								.toString(),
							row,
							1);
				}
			}
				{ //Reach Length column
					// Only CHARACTERISTIC_LENGTH is shown as the length-depth label; every other
					// reach length method shows the None label.
					if (selectedSed
						.getReachLengthMethod()
						.getValue()
						.equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
						model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_LengthDepth")
							, row, 2);
						model.setValueAt(Messages.getString("Global_SedimentNONEReach_LengthDepth")
									, row, 2);
					} else {
						model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_None")
							, row, 2);
						model.setValueAt(Messages.getString("Global_SedimentNONEReach_None")
							, row, 2);
					}
							if (((String) model.getValueAt(row, 2))
								.length() < 1) {
								model.setValueAt(
									selectedSed
										.getReachLengthMethod()
										.toString(),
									row,
									2);
							}
				}
				{ //Fall Velocity Settings column
					// Columns 4 to 6 are written only for FALL_VELOCITY; for other depth methods
					// they keep whatever they held before.
					if (selectedSed.getDepthMethod().getValue().equals(DepositionLimitMethod.FALL_VELOCITY)) {
							model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_EffectiveDepth")
								, row, 3);
							model.setValueAt(Messages.getString("Global_SedimentNONEReach_EffectiveDepth")
								, row, 3);

						if ( selectedSed.usesTimeSeries() ) {
							model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_TimeSeries")
								, row, 4);
							model.setValueAt(Messages.getString("Global_SedimentNONEReach_TimeSeries")
								, row, 4);
							// Time series mode clears and locks the average cell (5) and unlocks
							// the time series cell (6), so only one of the pair is editable.
							model.setOriginalValue("", row, 5);
							model.setValueAt("", row, 5);
							model.setCellEditable(false, row, 5);
							model.setCellEditable(true, row, 6);
							if ( selectedSed.getTimeSeriesName() != null && selectedSed.getTimeSeriesName().length()>0) {
								model.setOriginalValue(selectedSed.getTimeSeriesName(), row, 6);
								model.setValueAt(selectedSed.getTimeSeriesName(), row, 6);
							} else {
								model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_TableNoName")
									, row, 6);
								model.setValueAt(Messages.getString("Global_SedimentNONEReach_TableNoName")
									, row, 6);
							}
							if (((String) model.getValueAt(row, 6))
								.length() < 1) {
								model.setValueAt(
									selectedSed
										.getTimeSeriesName()
										.toString(),
									row,
									6);
							}
						} else {
							model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_Average")
								, row, 4);
							model.setValueAt(Messages.getString("Global_SedimentNONEReach_Average")
								, row, 4);
							// Average mode is the mirror case: column 6 is cleared and locked, and
							// column 5 is unlocked.
							model.setOriginalValue("", row, 6);
							model.setValueAt("", row, 6);
							model.setCellEditable(false, row, 6);
							model.setCellEditable(true, row, 5);
							// An average with no value leaves column 5 as an empty string, so the
							// fallback below writes getAverageValue().toString() as its current
							// value.
							if ( selectedSed.getAverageValue().hasValue() ) {
								model.setOriginalValue(selectedSed.getAverageValue().toString(), row, 5);
								model.setValueAt(selectedSed.getAverageValue().toString(), row, 5);
							} else {
								model.setOriginalValue(new String(), row, 5);
								model.setValueAt(new String(), row, 5);
							}

							if (((String) model.getValueAt(row, 5))
								.length() < 1) {
								model.setValueAt(
									selectedSed
										.getAverageValue()
										.toString(),
									row,
									5);
							}

						}

					} else {

						model.setOriginalValue(Messages.getString("Global_SedimentNONEReach_None")
							, row, 3);
						model.setValueAt(Messages.getString("Global_SedimentNONEReach_None")
							, row, 3);
					}
					// The depth-method fallback runs for both branches, after columns 4 to 6 are
					// handled.
					if (((String) model.getValueAt(row, 3))
						.length() < 1) {
						model.setValueAt(
							selectedSed
								.getDepthMethod()
								.toString(),
							row,
							3);
					}
				}
				{ //Option A column
					// Options A to C follow one pattern: the value's text if it has one, else an
					// empty string, then the empty-cell fallback.
					if ( selectedSed.getOptionA().hasValue() ) {
						model.setOriginalValue(selectedSed.getOptionA().toString(), row, 7);
                  model.setValueAt(selectedSed.getOptionA().toString(), row, 7);
					} else {
						model.setOriginalValue(new String(), row, 7);
						model.setValueAt(new String(), row, 7);
					}

					if (((String) model.getValueAt(row, 7))
						.length() < 1) {
						model.setValueAt(
							selectedSed
								.getOptionA()
								.toString(),
							row,
							7);
					}

				}
				{ //Option B column
					if ( selectedSed.getOptionB().hasValue() ) {
						model.setOriginalValue(selectedSed.getOptionB().toString(), row, 8);
						model.setValueAt(selectedSed.getOptionB().toString(), row, 8);
					} else {
						model.setOriginalValue(new String(), row, 8);
						model.setValueAt(new String(), row, 8);
					}

					if (((String) model.getValueAt(row, 8))
						.length() < 1) {
						model.setValueAt(
							selectedSed
								.getOptionB()
								.toString(),
							row,
							8);
					}
				}
				{ //Option C column

					if ( selectedSed.getOptionC().hasValue() ) {
						model.setOriginalValue(selectedSed.getOptionC().toString(), row, 9);
						model.setValueAt(selectedSed.getOptionC().toString(), row, 9);
					} else {
						model.setOriginalValue(new String(), row, 9);
						model.setValueAt(new String(), row, 9);
					}

					if (((String) model.getValueAt(row, 9))
						.length() < 1) {
						model.setValueAt(
							selectedSed
								.getOptionC()
								.toString(),
							row,
							9);
					}
				}

			}
			// Repaints once after all columns are written; reached only when the reach exists and
			// has a row.
			outer.table.repaint();
		}
		}
	}
}
