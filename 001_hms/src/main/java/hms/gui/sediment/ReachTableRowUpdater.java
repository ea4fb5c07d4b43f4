/*
 * Refreshes the one row of the owner's reach table that belongs to a named reach element, copying
 * that element's ReachDetails into columns 1 through 9. A run first checks owner.ignoreUpdates,
 * looks the element up through owner.elementManager, and then scans the table model for the row
 * whose column 0 matches the name. Every cell is written twice with the same text, first with
 * setInitialValue and then with setValueAt. Most cells are followed by a check that writes a
 * fallback when the shown text is empty. The table is repainted only when a row matched.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataComparators;

class ReachTableRowUpdater implements Runnable {
  
  /**
   * Only the name is stored, and the element is looked up again on each run, so the row shows the
   * details as they are when the runnable executes, not when it was built.
   */
  final String elementName;
  final SwatReachSedimentPanel owner;

  ReachTableRowUpdater(SwatReachSedimentPanel owner,String elementName) {
    this.owner = owner;
    this.elementName = elementName;
  }

  @Override
  public void run() {
    // While the owner has ignoreUpdates set, the run changes no cell and does not repaint.
    if (owner.suppressUpdates) return;

    ReachElement element = (ReachElement)owner.elementManager.getElement(elementName);
    // If the element is no longer in the manager, the table is left unchanged.
    if (element == null) return;

    SedimentTableModel m_table = (SedimentTableModel)owner.table.getModel();
    int n_rows = m_table.getRowCount();
    for (int row = 0; row < n_rows; row++) {
      String uniqueId = (String)m_table.getValueAt(row,0);
      // Rows are matched with the shared name comparator rather than String.equals, so a match
      // follows whatever equality that comparator defines; the return below means only the first
      // matching row is updated.
      if (DataComparators.getNameComparator().compare(uniqueId,elementName) == 0) {
        ReachDetails details = element.getReachDetails();

        // A null or empty diameter table name is shown as the localized no-name text instead of a
        // blank cell.
        if (details.getDiameterTable().getName() == null || details.getDiameterTable().getName().length() <= 0) {
          m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_TableNoName"),row,1);
          m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_TableNoName"),row,1);
        } else {
          m_table.setInitialValue(details.getDiameterTable().getName(),row,1);
          m_table.setValueAt(details.getDiameterTable().getName(),row,1); // make sure changes were set up and down table                
        }
        if (((String)m_table.getValueAt(row,1)).length() < 1) {
          m_table.setValueAt(details.getDiameterTable().getName().toString(),row,1); // got to have a name as a catch        
        }

        // Show channel characteristic method
        if (details.getCharacteristic().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
          // Column 2 takes only two texts: the length-depth label for CHARACTERISTIC_LENGTH and
          // the none label for every other type.
          m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_LengthDepth"),row,2);
          m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_LengthDepth"),row,2);
        } else {
          m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_None"),row,2);
          m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_None"),row,2);
        }

        if (((String)m_table.getValueAt(row,2)).length() < 1) {
          m_table.setValueAt(details.getCharacteristic().toString(),row,2); // got to have a name as a catch        
        }

        // Show the deposition method, effective depth use constant, paired data to enter depth
        // time series data, and wash load water temperature table
        if (details.getDeposition().getType().equals(DepositionLimitMethod.FALL_VELOCITY)) {
          // Columns 4 to 6 are written only for the fall velocity method; for any other method
          // column 3 shows the none label, and columns 4, 5 and 6 keep whatever they held before.
          m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_EffectiveDepth"),row,3);
          m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_EffectiveDepth"),row,3);
          // Columns 5 and 6 exclude each other: with time series data the gage column 6 is filled
          // while the average temperature column 5 is cleared and disabled; otherwise column 6 is
          // cleared and disabled and column 5 holds the average temperature.
          if (details.isTimeSeries()) { // time series
            m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_TimeSeries"),row,4);
            m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_TimeSeries"),row,4);
            m_table.setInitialValue("",row,5);
            m_table.setValueAt("",row,5);  // do not enable
            m_table.setCellEnabled(false,row,5);             

            // The gage name follows the same rule as the diameter table name: a null or empty name
            // shows the no-name text.
            if (details.getTemperatureGage() == null || details.getTemperatureGage().length() <= 0) {
              m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_TableNoName"),row,6);
              m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_TableNoName"),row,6);
            } else {
              m_table.setInitialValue(details.getTemperatureGage(),row,6);
              m_table.setValueAt(details.getTemperatureGage(),row,6); // make sure changes were set up and down table                
            }
            if (((String)m_table.getValueAt(row,6)).length() < 1) {
              m_table.setValueAt(details.getTemperatureGage().toString(),row,6); // got to have a name as a catch        
            }
          } else {              
            m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_Average"),row,4);
            m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_Average"),row,4);
            m_table.setInitialValue("",row,6);
            m_table.setValueAt("",row,6);  // do not enable
            m_table.setCellEnabled(false,row,6);             

            if (details.getAverageTemperature().isSpecified()) {
              m_table.setInitialValue(details.getAverageTemperature().toString(),row,5);
              m_table.setValueAt(details.getAverageTemperature().toString(),row,5);
            } else {
              m_table.setInitialValue(new String(),row,5);
              m_table.setValueAt(new String(),row,5);
            }

            if (((String)m_table.getValueAt(row,5)).length() < 1) {
              m_table.setValueAt(details.getAverageTemperature().toString(),row,5); // got to have a name as a catch        
            }
          }
        } else {
          m_table.setInitialValue(Messages.getString("Global_SedimentSWATReach_None"),row,3);
          m_table.setValueAt(Messages.getString("Global_SedimentSWATReach_None"),row,3);
        }

        if (((String)m_table.getValueAt(row,3)).length() < 1) {
          m_table.setValueAt(details.getDeposition().toString(),row,3); // got to have a name as a catch        
        }

        // Show the wash load table
        if (details.getWashLoad().isSpecified()) {
          // Wash load, flow and duration in columns 7, 8 and 9 share one pattern. A specified
          // value shows its toString. An unspecified one first gets an empty string in both the
          // initial and current value. The empty check then replaces only the current value with
          // toString, so the initial value stays empty. The average temperature in column 5 works
          // the same way.
          m_table.setInitialValue(details.getWashLoad().toString(),row,7);
          m_table.setValueAt(details.getWashLoad().toString(),row,7);
        } else {
          m_table.setInitialValue(new String(),row,7);
          m_table.setValueAt(new String(),row,7);
        }
        if (((String)m_table.getValueAt(row,7)).length() < 1) {
          m_table.setValueAt(details.getWashLoad().toString(),row,7); // got to have a name as a catch        
        }

        // Show the flow tables
        if (details.getFlow().isSpecified()) {
          m_table.setInitialValue(details.getFlow().toString(),row,8);
          m_table.setValueAt(details.getFlow().toString(),row,8);
        } else {
          m_table.setInitialValue(new String(),row,8);
          m_table.setValueAt(new String(),row,8);
        }
        if (((String)m_table.getValueAt(row,8)).length() < 1) {
          m_table.setValueAt(details.getFlow().toString(),row,8); // got to have a name as a catch        
        }
        
        // Show the duration 
        if (details.getDuration().isSpecified()) {
          m_table.setInitialValue(details.getDuration().toString(),row,9);
          m_table.setValueAt(details.getDuration().toString(),row,9);
        } else {
          m_table.setInitialValue(new String(),row,9);
          m_table.setValueAt(new String(),row,9);
        }
        if (((String)m_table.getValueAt(row,9)).length() < 1) {
          m_table.setValueAt(details.getDuration().toString(),row,9); // got to have a name as a catch        
        }

        // The repaint and the return both sit inside the match, so a name with no row causes
        // neither.
        owner.table.repaint();
        return;
      }
    }
  }
}
