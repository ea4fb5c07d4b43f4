/*
 * Copies one reach's linear reservoir and reach details into its row of the sediment table. The
 * row is the first one whose column 0 matches the reach name under the data string comparator.
 * Columns 1 to 6 take retention times 0 to 5, and column 7 takes the name data. Columns 8 and 9
 * take the characteristic and the deposition method. Columns 10 to 12 take the time series or
 * average choice, and 13 to 15 take porosity, density and diameter. After a write, a cell that
 * reads back empty gets the toString of the source value.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment2.LinearReservoirRouter;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataComparators;

//Fills the table row of a reach with its linear reservoir settings
class ReachTableFiller implements Runnable {
    /**
     * The controller supplies the element catalog, the table, the disposed flag and the model read
     * here.
     */
    final SedimentController owner;
    final String reachName;
    ReachTableFiller(SedimentController parent, String name) {
      this.owner = parent;
      this.reachName = name;
    }

    public void run() {
      // Once the controller is disposed, the run does nothing, so a queued filler may outlive its
      // panel safely.
      if (owner.disposed) return;
      // The lookup is by name, so the element found reflects the reach's state at run time, not at
      // construction.
      ReachElement re = (ReachElement) owner.elements.getElement(reachName);
      if (re != null) {//should never be null, but just in case...
        SedimentTableModel stm = (SedimentTableModel) owner.table.getModel();
        int count = stm.getRowCount();
        for (int i = 0; i < count; i++) {
          String widget = (String) stm.getValueAt(i, 0);
          // The comparator decides what counts as a match; only the first matching row is filled
          // because of the break below.
          if (DataComparators.getStringComparator().compare(widget, reachName) == 0) {
            //found the row to fill information into
            ReachDetails rd = re.getReachDetails();
            // The cast assumes the reach uses a LinearReservoirRouter; another router type throws
            // ClassCastException here.
            LinearReservoirRouter lrr = (LinearReservoirRouter) rd.getRouter();
            //fill row with appropriate Retention Times
            if (lrr.getRetentionTime(0).isDefined()){
              stm.setCellValue(lrr.getRetentionTime(0).toString(),i,1);
              stm.setValueAt(lrr.getRetentionTime(0).toString(),i,1);
            } else {
              // An undefined value first blanks the cell.
              stm.setCellValue(new String(),i,1);
              stm.setValueAt(new String(),i,1);
            }
            // An empty cell falls back to the router value's own text. So an undefined retention
            // time ends up showing whatever its toString returns; if that is empty too, the cell
            // stays blank. Example: defined time 0 with text "2.5" puts "2.5" in column 1, and the
            // check is then skipped.
            if (((String)stm.getValueAt(i, 1)).length() < 1)
              stm.setValueAt(lrr.getRetentionTime(0).toString(), i, 1);

            if (lrr.getRetentionTime(1).isDefined()){
              stm.setCellValue(lrr.getRetentionTime(1).toString(),i,2);
              stm.setValueAt(lrr.getRetentionTime(1).toString(),i,2);
            } else {
              stm.setCellValue(new String(),i,2);
              stm.setValueAt(new String(),i,2);
            }
            if (((String)stm.getValueAt(i,2)).length() < 1)
              stm.setValueAt(lrr.getRetentionTime(1).toString(), i, 2);

            if (lrr.getRetentionTime(2).isDefined()){
              stm.setCellValue(lrr.getRetentionTime(2).toString(),i,3);
              stm.setValueAt(lrr.getRetentionTime(2).toString(),i,3);
            } else {
              stm.setCellValue(new String(),i,3);
              stm.setValueAt(new String(),i,3);
            }
            if (((String)stm.getValueAt(i,3)).length() < 1)
              stm.setValueAt(lrr.getRetentionTime(2).toString(), i, 3);

            if (lrr.getRetentionTime(3).isDefined()){
              stm.setCellValue(lrr.getRetentionTime(3).toString(),i,4);
              stm.setValueAt(lrr.getRetentionTime(3).toString(),i,4);
            } else {
              stm.setCellValue(new String(),i,4);
              stm.setValueAt(new String(),i,4);
            }
            if (((String)stm.getValueAt(i,4)).length() < 1)
              stm.setValueAt(lrr.getRetentionTime(3).toString(), i, 4);

            if (lrr.getRetentionTime(4).isDefined()){
              stm.setCellValue(lrr.getRetentionTime(4).toString(),i,5);
              stm.setValueAt(lrr.getRetentionTime(4).toString(),i,5);
            } else {
              stm.setCellValue(new String(),i,5);
              stm.setValueAt(new String(),i,5);
            }
            if (((String)stm.getValueAt(i, 5)).length() < 1)
              stm.setValueAt(lrr.getRetentionTime(4).toString(), i, 5);

            if (lrr.getRetentionTime(5).isDefined()){
              stm.setCellValue(lrr.getRetentionTime(5).toString(),i,6);
              stm.setValueAt(lrr.getRetentionTime(5).toString(),i,6);
            } else {
              stm.setCellValue(new String(),i,6);
              stm.setValueAt(new String(),i,6);
            }
            if (((String)stm.getValueAt(i,6)).length() < 1)
              stm.setValueAt(lrr.getRetentionTime(5).toString(), i, 6);

            //fill row with appropriate Name (!!MUST FROM rd)
            if(rd.getNameData().getValue()!=null &&
               rd.getNameData().getValue().length()>0){
              // A null or empty name shows the no-name message instead; the fallback below reads
              // the name again only if that message is empty.
              stm.setCellValue(rd.getNameData().getValue(),
               i, 7);
              stm.setValueAt(rd.getNameData().getValue(),i,7);
            } else {
              stm.setCellValue(Messages.getString("Global_SedimentLinResReach_TableNoName"), i, 7);
              stm.setValueAt(Messages.getString("Global_SedimentLinResReach_TableNoName"), i, 7);
            }
            if (((String)stm.getValueAt(i, 7)).length() < 1)
              stm.setValueAt(rd.getNameData().getValue().toString(), i, 7);
            //fill row with appropriate Characteristic (!!FROM rd)
            if (rd.getCharacteristic().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
              // Only CHARACTERISTIC_LENGTH gets its own label; every other characteristic type
              // shows the none text.
              stm.setCellValue(Messages.getString("Global_SedimentLinResReach_LengthDepth"), i, 8);
              stm.setValueAt(Messages.getString("Global_SedimentLinResReach_LengthDepth"), i, 8);
            }else {
              stm.setCellValue(Messages.getString("Global_SedimentLinResReach_None"), i, 8);
              stm.setValueAt(Messages.getString("Global_SedimentLinResReach_None"), i, 8);
            }
            if (((String)stm.getValueAt(i, 8)).length() < 1)
              stm.setValueAt(rd.getCharacteristic().toString(), i, 8);
            //fill row with appropriate Deposition Method (!!FROM rd)
            if (rd.getDepositionMethod().getType().equals(DepositionLimitMethod.FALL_VELOCITY)) {
              // Columns 10 to 12 are written only for FALL_VELOCITY; for any other method they
              // keep whatever they held before.
              stm.setCellValue(Messages.getString("Global_SedimentLinResReach_EffectiveDepth"), i, 9);
              stm.setValueAt(Messages.getString("Global_SedimentLinResReach_EffectiveDepth"), i, 9);
               if (rd.isTimeSeries()){
                stm.setCellValue(Messages.getString("Global_SedimentLinResReach_TimeSeries"), i, 10);
                stm.setValueAt(Messages.getString("Global_SedimentLinResReach_TimeSeries"), i, 10);
                // In time series mode, the average cell is blanked and made read-only, and the
                // series name cell is made editable.
                stm.setCellValue("", i, 11);//go blank first
               stm.setValueAt("", i, 11);//go blank first
               stm.setCellEditable(false,i,11);
               stm.setCellEditable(true,i,12);
               if(rd.getTimeSeriesName()!=null &&
                  rd.getTimeSeriesName().length()>0){
                 // The time series name goes to column 12, or the no-name text if it is null or
                 // empty.
                 stm.setCellValue(rd.getTimeSeriesName(),
                                      i, 12);
                 stm.setValueAt(rd.getTimeSeriesName(),i,12);
               } else {
                 stm.setCellValue(Messages.getString("Global_SedimentLinResReach_TableNoName"),
                  i, 12);
                 stm.setValueAt(Messages.getString("Global_SedimentLinResReach_TableNoName"),
                  i, 12);
               }
                if (((String)stm.getValueAt(i, 12)).length() < 1)
                  stm.setValueAt(rd.getTimeSeriesName().toString(), i, 12);

              } else {
                stm.setCellValue(Messages.getString("Global_SedimentLinResReach_Average"), i, 10);
                stm.setValueAt(Messages.getString("Global_SedimentLinResReach_Average"), i, 10);
                // In average mode, the mirror step applies: the series name cell is blanked and
                // locked, and column 11 takes the average value or an empty string.
                stm.setCellValue("", i, 12);//go blank first
                stm.setValueAt("", i, 12);//go blank first
                stm.setCellEditable(false,i,12);
                stm.setCellEditable(true,i,11);
                if (rd.getAverageValue().isDefined()){
                  stm.setCellValue(rd.getAverageValue().toString(),i,11);
                  stm.setValueAt(rd.getAverageValue().toString(),i,11);
                } else {
                  stm.setCellValue(new String(),i,11);
                  stm.setValueAt(new String(),i,11);
                }
                if (((String)stm.getValueAt(i, 11)).length() < 1)
                  stm.setValueAt(rd.getAverageValue().toString(), i, 11);
              }
            } else {
              // A method other than FALL_VELOCITY shows the none text in column 9 only.
              stm.setCellValue(Messages.getString("Global_SedimentLinResReach_None"), i, 9);
              stm.setValueAt(Messages.getString("Global_SedimentLinResReach_None"), i, 9);
            }
            // This fallback to the deposition method text covers both branches above.
            if (((String)stm.getValueAt(i, 9)).length() < 1)
              stm.setValueAt(rd.getDepositionMethod().toString(), i, 9);

            //fill row with appropriate porosity (!!FROM rd)
            if (rd.getPorosity().isDefined()){
              // Porosity, density and diameter follow the same pattern as the retention times:
              // defined text, else empty, then the toString fallback.
              stm.setCellValue(rd.getPorosity().toString(),i,13);
              stm.setValueAt(rd.getPorosity().toString(),i,13);
            } else {
              stm.setCellValue(new String(),i,13);
              stm.setValueAt(new String(),i,13);
            }
            if (((String)stm.getValueAt(i, 13)).length() < 1)
              stm.setValueAt(rd.getPorosity().toString(), i, 13);

            //fill row with appropriate density (!!FROM rd)
            if (rd.getDensity().isDefined()){
              stm.setCellValue(rd.getDensity().toString(),i,14);
              stm.setValueAt(rd.getDensity().toString(),i,14);
            } else {
              stm.setCellValue(new String(),i,14);
              stm.setValueAt(new String(),i,14);
            }
            if (((String)stm.getValueAt(i, 14)).length() < 1)
              stm.setValueAt(rd.getDensity().toString(), i, 14);

            //fill row with appropriate diameter (!!FROM rd)
            if (rd.getDiameter().isDefined()){
              stm.setCellValue(rd.getDiameter().toString(),i,15);
              stm.setValueAt(rd.getDiameter().toString(),i,15);
            } else {
              stm.setCellValue(new String(),i,15);
              stm.setValueAt(new String(),i,15);
            }
            if (((String)stm.getValueAt(i, 15)).length() < 1)
              stm.setValueAt(rd.getDiameter().toString(), i, 15);

            // The table is repainted once after all sixteen columns of the row are set.
            owner.table.repaint();
           break;
          }
        }
      }
    }
  }
