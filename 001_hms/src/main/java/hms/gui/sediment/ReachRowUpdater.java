/*
 * Finds the table row whose first column names this reach, rewrites the rest of that row from the
 * reach's sediment details, and then repaints the table. Column 1 shows the gradation reference, 2
 * the characteristic parameter, 3 the deposition method, 4 to 6 the temperature source with its
 * average value or gage, and 7 to 9 the three coefficients. Each cell is written through both
 * setCellValue and setValueAt. Wherever a written string reads back as empty, the cell is refilled
 * from the underlying parameter's own text. As a Runnable it reads the owning panel's disposed
 * flag, element set and table each time it runs.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataComparators;

/* Refreshes the table row of the named reach from its current sediment settings. */
class ReachRowUpdater implements Runnable {
    /**
     * Matched against column 0 with the shared name comparator rather than equals, so the match
     * follows that comparator's rules.
     */
    final String reachName;

    /**
     * Panel that supplies the element set, the table and the disposed flag; these are read on
     * every run, not captured at construction.
     */
    final SedimentReachPanel owner;

    ReachRowUpdater(SedimentReachPanel owner, String name) {
        this.owner = owner;
        this.reachName = name;
    }

    @Override
    public void run() {
        // A panel that has been disposed is left alone, so a run queued before disposal does
        // nothing.
        if (this.owner.disposed) {
            return;
        }
        ReachElement reachElement = (ReachElement) this.owner.elements.getElement(this.reachName);
        // If the reach no longer exists in the element set, no row is touched and the table is not
        // repainted.
        if (reachElement != null) {
            SedimentTableModel sedimentTableModel = (SedimentTableModel) this.owner.table.getModel();
            int rowCount = sedimentTableModel.getRowCount();
            // Linear scan; only the first row whose name compares equal is updated, because the
            // method returns right after repainting.
            for (int i = 0; i < rowCount; i++) {
                String str = (String) sedimentTableModel.getValueAt(i, 0);
                if (DataComparators.getNameComparator().compare(str, this.reachName) == 0) {
                    ReachDetails reachDetails = reachElement.getReachDetails();
                    // A null or zero-length reference name shows the no-name label instead, so
                    // this branch never writes a null into column 1.
                    if (reachDetails.getGradationReference().getName() != null && reachDetails.getGradationReference().getName().length() > 0) {
                        sedimentTableModel.setCellValue(reachDetails.getGradationReference().getName(), i, 1);
                        sedimentTableModel.setValueAt(reachDetails.getGradationReference().getName(), i, 1);
                    } else {
                        sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_TableNoName"), i, 1);
                        sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_TableNoName"), i, 1);
                    }
                    // If the text just written reads back as empty, the cell falls back to the
                    // reference name itself; the cast assumes column 1 holds a String.
                    if (((String) sedimentTableModel.getValueAt(i, 1)).length() < 1) {
                        sedimentTableModel.setValueAt(reachDetails.getGradationReference().getName().toString(), i, 1);
                    }
                    // Only the characteristic-length type gets the length-depth label; every other
                    // type shows the None label.
                    if (reachDetails.getCharacteristicParameter().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
                        sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_LengthDepth"), i, 2);
                        sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_LengthDepth"), i, 2);
                    } else {
                        sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_None"), i, 2);
                        sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_None"), i, 2);
                    }
                    if (((String) sedimentTableModel.getValueAt(i, 2)).length() < 1) {
                        sedimentTableModel.setValueAt(reachDetails.getCharacteristicParameter().toString(), i, 2);
                    }
                    // Only the fall-velocity method uses temperature, so columns 4 to 6 are
                    // rewritten only in this branch; for any other method they keep whatever they
                    // held before.
                    if (reachDetails.getDepositionParameter().getType().equals(DepositionLimitMethod.FALL_VELOCITY)) {
                        sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_EffectiveDepth"), i, 3);
                        sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_EffectiveDepth"), i, 3);
                        // With a temperature time series, the gage in column 6 is the source, so
                        // the average-temperature cell 5 is blanked and made read-only.
                        if (reachDetails.isTemperatureTimeSeries()) {
                            sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_TimeSeries"), i, 4);
                            sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_TimeSeries"), i, 4);
                            sedimentTableModel.setCellValue("", i, 5);
                            sedimentTableModel.setValueAt("", i, 5);
                            sedimentTableModel.setCellEditable(false, i, 5);
                            sedimentTableModel.setCellEditable(true, i, 6);
                            // Same null-or-empty rule as the gradation name: a missing gage shows
                            // the no-name label.
                            if (reachDetails.getTemperatureGageName() != null && reachDetails.getTemperatureGageName().length() > 0) {
                                sedimentTableModel.setCellValue(reachDetails.getTemperatureGageName(), i, 6);
                                sedimentTableModel.setValueAt(reachDetails.getTemperatureGageName(), i, 6);
                            } else {
                                sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_TableNoName"), i, 6);
                                sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_TableNoName"), i, 6);
                            }
                            if (((String) sedimentTableModel.getValueAt(i, 6)).length() < 1) {
                                sedimentTableModel.setValueAt(reachDetails.getTemperatureGageName().toString(), i, 6);
                            }
                        } else {
                            // With an average temperature, the gage cell 6 is blanked and made
                            // read-only, and column 5 shows the value.
                            sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_Average"), i, 4);
                            sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_Average"), i, 4);
                            sedimentTableModel.setCellValue("", i, 6);
                            sedimentTableModel.setValueAt("", i, 6);
                            sedimentTableModel.setCellEditable(false, i, 6);
                            sedimentTableModel.setCellEditable(true, i, 5);
                            // An unset average shows an empty string; the check below then writes
                            // the average's own toString in its place, through setValueAt only.
                            if (reachDetails.getAverageTemperature().hasValue()) {
                                sedimentTableModel.setCellValue(reachDetails.getAverageTemperature().toString(), i, 5);
                                sedimentTableModel.setValueAt(reachDetails.getAverageTemperature().toString(), i, 5);
                            } else {
                                sedimentTableModel.setCellValue(new String(), i, 5);
                                sedimentTableModel.setValueAt(new String(), i, 5);
                            }
                            if (((String) sedimentTableModel.getValueAt(i, 5)).length() < 1) {
                                sedimentTableModel.setValueAt(reachDetails.getAverageTemperature().toString(), i, 5);
                            }
                        }
                    } else {
                        sedimentTableModel.setCellValue(Messages.getString("Global_SedimentNONEReach_None"), i, 3);
                        sedimentTableModel.setValueAt(Messages.getString("Global_SedimentNONEReach_None"), i, 3);
                    }
                    // Runs for both deposition branches, so an empty label in column 3 is replaced
                    // by the deposition parameter's text.
                    if (((String) sedimentTableModel.getValueAt(i, 3)).length() < 1) {
                        sedimentTableModel.setValueAt(reachDetails.getDepositionParameter().toString(), i, 3);
                    }
                    // Columns 7, 8 and 9 follow one pattern: the coefficient's text when it has a
                    // value, otherwise an empty string that the following check replaces with the
                    // coefficient's toString.
                    if (reachDetails.getFirstCoefficient().hasValue()) {
                        sedimentTableModel.setCellValue(reachDetails.getFirstCoefficient().toString(), i, 7);
                        sedimentTableModel.setValueAt(reachDetails.getFirstCoefficient().toString(), i, 7);
                    } else {
                        sedimentTableModel.setCellValue(new String(), i, 7);
                        sedimentTableModel.setValueAt(new String(), i, 7);
                    }
                    if (((String) sedimentTableModel.getValueAt(i, 7)).length() < 1) {
                        sedimentTableModel.setValueAt(reachDetails.getFirstCoefficient().toString(), i, 7);
                    }
                    if (reachDetails.getSecondCoefficient().hasValue()) {
                        sedimentTableModel.setCellValue(reachDetails.getSecondCoefficient().toString(), i, 8);
                        sedimentTableModel.setValueAt(reachDetails.getSecondCoefficient().toString(), i, 8);
                    } else {
                        sedimentTableModel.setCellValue(new String(), i, 8);
                        sedimentTableModel.setValueAt(new String(), i, 8);
                    }
                    if (((String) sedimentTableModel.getValueAt(i, 8)).length() < 1) {
                        sedimentTableModel.setValueAt(reachDetails.getSecondCoefficient().toString(), i, 8);
                    }
                    if (reachDetails.getThirdCoefficient().hasValue()) {
                        sedimentTableModel.setCellValue(reachDetails.getThirdCoefficient().toString(), i, 9);
                        sedimentTableModel.setValueAt(reachDetails.getThirdCoefficient().toString(), i, 9);
                    } else {
                        sedimentTableModel.setCellValue(new String(), i, 9);
                        sedimentTableModel.setValueAt(new String(), i, 9);
                    }
                    if (((String) sedimentTableModel.getValueAt(i, 9)).length() < 1) {
                        sedimentTableModel.setValueAt(reachDetails.getThirdCoefficient().toString(), i, 9);
                    }
                    // Repaint after all cells are written, so the row is redrawn once with its
                    // final values.
                    this.owner.table.repaint();
                    return;
                }
            }
        }
    }
}
