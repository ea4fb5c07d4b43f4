/*
 * Refreshes one row of the Fischer reach sediment table from the reach details of a named reach
 * element. When run, the code checks that the owning panel is still live, looks the element up by
 * name, and finds the first row whose column 0 matches under the name comparator. It then rewrites
 * columns 1 to 21. Particle coefficients and exponents fill columns 1 to 12; the reach table,
 * characteristic method and deposition method fill 13 to 15; deposition settings fill 16 to 18;
 * and dispersion and mixing values fill 19 to 21. Every cell written gets the same text as its
 * original and displayed value, and the table repaints once.
 */
package hms.gui.sediment;

import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment2.ParticleProperties;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataComparators;

/**
 * Only the panel and element name are held, so the element is read fresh on each run, and a name
 * no longer in the basin leaves the table unchanged.
 */
class SedimentRowRefresher implements Runnable {
    /**
     * Panel supplying the disposed flag, the basin and the table whose model is rewritten.
     */
    final FischerReachPanel owner;
    final String elementName;

    SedimentRowRefresher(final FischerReachPanel owner, final String elementName) {
        this.owner = owner;
        this.elementName = elementName;
    }

    @Override
    public void run() {
        // A panel already disposed is left untouched, so a refresh queued before disposal has no
        // effect when it runs afterwards.
        if (owner.disposed) {
            return;
        }
        
        // The element must be a ReachElement for the cast. A null result means no element has that
        // name and ends the run.
        ReachElement element = (ReachElement) owner.basin.getElement(elementName);
        
        if (element != null) {
            final SedimentTableModel model = (SedimentTableModel) owner.table.getModel();
            final int size = model.getRowCount();
            
            // Only the first matching row is updated. The loop returns after it, so a duplicate
            // name further down keeps its old values.
            for (int index = 0; index < size; index++) {
                final String rowElement = (String) model.getValueAt(index, 0);
                
                if (DataComparators.getNameComparator().compare(rowElement, elementName) == 0) {
                    
                    ReachDetails reachDetails = element.getReachDetails();
                    // The particle properties must be a ParticleProperties instance, or this cast
                    // throws ClassCastException.
                    ParticleProperties particleProperties = reachDetails.getParticleProperties();
                                        
                    // Columns 1 to 12 are pairs, one per particle class in the order clay, silt,
                    // sand, gravel, cobble, boulder. Counting clay as 0, class k has its
                    // coefficient in column 2k+1 and its exponent in 2k+2, so clay uses columns 1
                    // and 2. A missing value is written as an empty string.
                    if (particleProperties.getCoefficient(GrainType.CLAY).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getCoefficient(GrainType.CLAY).toString(), index, 1);
                        model.setValueAt(particleProperties.getCoefficient(GrainType.CLAY).toString(), index, 1);
                    } else {
                        model.setOriginalValueAt(new String(), index, 1);        
                        model.setValueAt(new String(), index, 1);
                    } 
                    // An empty cell after the write is the missing-value case. This step sets only
                    // the displayed value to the value's toString, while the original value stays
                    // empty.
                    if (((String) model.getValueAt(index, 1)).length() < 1) {
                        model.setValueAt(particleProperties.getCoefficient(GrainType.CLAY).toString(), index, 1);    
                    }
                    
                    if (particleProperties.getExponent(GrainType.CLAY).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getExponent(GrainType.CLAY).toString(), index, 2);
                        model.setValueAt(particleProperties.getExponent(GrainType.CLAY).toString(), index, 2);
                    } else {
                        model.setOriginalValueAt(new String(), index, 2);        
                        model.setValueAt(new String(), index, 2);
                    } 
                    if (((String) model.getValueAt(index, 2)).length() < 1) {
                        model.setValueAt(particleProperties.getExponent(GrainType.CLAY).toString(), index, 2);
                    }     
                    
                    // Silt, k = 1, uses columns 3 and 4.
                    if (particleProperties.getCoefficient(GrainType.SILT).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getCoefficient(GrainType.SILT).toString(), index, 3);
                        model.setValueAt(particleProperties.getCoefficient(GrainType.SILT).toString(), index, 3);
                    } else {
                        model.setOriginalValueAt(new String(), index, 3);        
                        model.setValueAt(new String(), index, 3);
                    } 
                    if (((String) model.getValueAt(index, 3)).length() < 1) {
                        model.setValueAt(particleProperties.getCoefficient(GrainType.SILT).toString(), index, 3);
                    }
                    
                    if (particleProperties.getExponent(GrainType.SILT).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getExponent(GrainType.SILT).toString(), index, 4);
                        model.setValueAt(particleProperties.getExponent(GrainType.SILT).toString(), index, 4);
                    } else {
                        model.setOriginalValueAt(new String(), index, 4);        
                        model.setValueAt(new String(), index, 4);
                    } 
                    if (((String) model.getValueAt(index, 4)).length() < 1) {
                        model.setValueAt(particleProperties.getExponent(GrainType.SILT).toString(), index, 4);
                    }
                    
                    
                    // Sand, k = 2, uses columns 5 and 6.
                    if (particleProperties.getCoefficient(GrainType.SAND).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getCoefficient(GrainType.SAND).toString(), index, 5);
                        model.setValueAt(particleProperties.getCoefficient(GrainType.SAND).toString(), index, 5);
                    }else {
                        model.setOriginalValueAt(new String(), index, 5);        
                        model.setValueAt(new String(), index, 5);
                    } 
                    if (((String) model.getValueAt(index, 5)).length() < 1) {
                        model.setValueAt(particleProperties.getCoefficient(GrainType.SAND).toString(), index, 5);
                    }
                                        
                    if (particleProperties.getExponent(GrainType.SAND).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getExponent(GrainType.SAND).toString(), index, 6);
                        model.setValueAt(particleProperties.getExponent(GrainType.SAND).toString(), index, 6);
                    } else {
                        model.setOriginalValueAt(new String(), index, 6);        
                        model.setValueAt(new String(), index, 6);
                    } 
                    if (((String) model.getValueAt(index, 6)).length() < 1) {
                        model.setValueAt(particleProperties.getExponent(GrainType.SAND).toString(), index, 6);
                    }
                    
                    
                    // Gravel, k = 3, uses columns 7 and 8.
                    if (particleProperties.getCoefficient(GrainType.GRAVEL).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getCoefficient(GrainType.GRAVEL).toString(), index, 7);
                        model.setValueAt(particleProperties.getCoefficient(GrainType.GRAVEL).toString(), index, 7);
                    } else {
                        model.setOriginalValueAt(new String(), index, 7);        
                        model.setValueAt(new String(), index, 7);
                    } 
                    if (((String) model.getValueAt(index, 7)).length() < 1) {
                        model.setValueAt(particleProperties.getCoefficient(GrainType.GRAVEL).toString(), index, 7);
                    }
                    
                    if (particleProperties.getExponent(GrainType.GRAVEL).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getExponent(GrainType.GRAVEL).toString(), index, 8);
                        model.setValueAt(particleProperties.getExponent(GrainType.GRAVEL).toString(), index, 8);
                    } else {
                        model.setOriginalValueAt(new String(), index, 8);        
                        model.setValueAt(new String(), index, 8);
                    } 
                    if (((String) model.getValueAt(index, 8)).length() < 1) {
                        model.setValueAt(particleProperties.getExponent(GrainType.GRAVEL).toString(), index, 8);
                    }                    
                    

                    // Cobble, k = 4, uses columns 9 and 10.
                    if (particleProperties.getCoefficient(GrainType.COBBLE).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getCoefficient(GrainType.COBBLE).toString(), index, 9);
                        model.setValueAt(particleProperties.getCoefficient(GrainType.COBBLE).toString(), index, 9);
                    } else {
                        model.setOriginalValueAt(new String(), index, 9);        
                        model.setValueAt(new String(), index, 9);
                    }  
                    if (((String) model.getValueAt(index, 9)).length() < 1) {
                        model.setValueAt(particleProperties.getCoefficient(GrainType.COBBLE).toString(), index, 9);
                    }
                    
                    if (particleProperties.getExponent(GrainType.COBBLE).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getExponent(GrainType.COBBLE).toString(), index, 10);
                        model.setValueAt(particleProperties.getExponent(GrainType.COBBLE).toString(), index, 10);
                    } else {
                        model.setOriginalValueAt(new String(), index, 10);        
                        model.setValueAt(new String(), index, 10);
                    } 
                    if (((String) model.getValueAt(index, 10)).length() < 1) {
                        model.setValueAt(particleProperties.getExponent(GrainType.COBBLE).toString(), index, 10);
                    }                     
                    

                    // Boulder, k = 5, uses columns 11 and 12, the last particle pair.
                    if (particleProperties.getCoefficient(GrainType.BOULDER).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getCoefficient(GrainType.BOULDER).toString(), index, 11);
                        model.setValueAt(particleProperties.getCoefficient(GrainType.BOULDER).toString(), index, 11);
                    } else {
                        model.setOriginalValueAt(new String(), index, 11);        
                        model.setValueAt(new String(), index, 11);
                    } 
                    if (((String) model.getValueAt(index, 11)).length() < 1) {
                        model.setValueAt(particleProperties.getCoefficient(GrainType.BOULDER).toString(), index, 11);
                    }
                    
                    if (particleProperties.getExponent(GrainType.BOULDER).hasValue()) {
                        model.setOriginalValueAt(particleProperties.getExponent(GrainType.BOULDER).toString(), index, 12);
                        model.setValueAt(particleProperties.getExponent(GrainType.BOULDER).toString(), index, 12);
                    } else {
                        model.setOriginalValueAt(new String(), index, 12);        
                        model.setValueAt(new String(), index, 12);
                    } 
                    if (((String) model.getValueAt(index, 12)).length() < 1) {
                        model.setValueAt(particleProperties.getExponent(GrainType.BOULDER).toString(), index, 12);
                    }                       
                    
                    
                    // Column 13 shows the reach table's name, or the
                    // Global_SedimentFischersReach_TableNoName text when that name is null or
                    // empty. getTable itself must return an object for getName to be called.
                    if ((reachDetails.getTable().getName() != null) && (reachDetails.getTable().getName().length() > 0)) {
                        model.setOriginalValueAt(reachDetails.getTable().getName(), index, 13);
                        model.setValueAt(reachDetails.getTable().getName(), index, 13);
                    } else {
                        model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"), index, 13);
                        model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"), index, 13);
                    }
                    // This is reached only with an empty cell, which happens when the no-name
                    // message text is empty; the cell then shows the table name's toString.
                    if (((String) model.getValueAt(index, 13)).length() < 1) {
                        model.setValueAt(reachDetails.getTable().getName().toString(), index, 13);
                    } 
                    
                    // Column 14 shows the localized length-and-depth text only for
                    // CHARACTERISTIC_LENGTH; every other characteristic type shows the none text.
                    if (reachDetails.getCharacteristicMethod().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
                        model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_LengthDepth"), index, 14);
                        model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_LengthDepth"), index, 14);
                    } else {
                        model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_None"), index, 14);
                        model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_None"), index, 14);
                    } 
                    // If the chosen message text is empty, the characteristic method's own
                    // toString is shown instead, as the displayed value only.
                    if (((String) model.getValueAt(index, 14)).length() < 1) {
                        model.setValueAt(reachDetails.getCharacteristicMethod().toString(), index, 14);
                    }
                    
                    // Column 15 controls columns 16 to 18. Only fall-velocity deposition shows the
                    // effective-depth text and fills those columns; any other method shows the
                    // none text in 15 and leaves 16 to 18 as they were.
                    if (reachDetails.getDepositionMethod().getType().equals(DepositionLimitMethod.FALL_VELOCITY)) {
                        model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_EffectiveDepth"), index, 15);
                        model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_EffectiveDepth"), index, 15);
                        
                        // In time-series mode, column 16 shows the time-series text, column 17
                        // (the average value) is blanked, and column 18 takes the series name.
                        if (reachDetails.isTimeSeries()) { // yes, time series
                            model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_TimeSeries"), index, 16);
                            model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_TimeSeries"), index, 16);
                            model.setOriginalValueAt("", index, 17);
                            model.setValueAt("", index, 17);
                            // The blank average cell is marked not editable while time-series mode
                            // is shown.
                            model.setCellEditable(false, index, 17);
                            model.setCellEditable(true, index, 18);
                            
                            // A null or empty series name shows the same no-name text used for the
                            // reach table column.
                            if ((reachDetails.getTimeSeriesName() != null) && (reachDetails.getTimeSeriesName().length() > 0)) {
                                model.setOriginalValueAt(reachDetails.getTimeSeriesName(), index, 18);
                                model.setValueAt(reachDetails.getTimeSeriesName(), index, 18);
                            } else {
                                model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"), index, 18);
                                model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"), index, 18);
                            } 
                            
                            if (((String) model.getValueAt(index, 18)).length() < 1) {
                                model.setValueAt(reachDetails.getTimeSeriesName().toString(), index, 18);
                            }
                            
                        } else { // no, average
                            // In average mode the roles swap: column 18 is blanked and marked not
                            // editable, and column 17 takes the average value, shown blank when
                            // there is none.
                            model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_Average"), index, 16);
                            model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_Average"), index, 16);
                            model.setOriginalValueAt("", index, 18);
                            model.setValueAt("", index, 18);
                            model.setCellEditable(false, index, 18);
                            model.setCellEditable(true, index, 17);
                            
                            if (reachDetails.getAverageValue().hasValue()) {
                                model.setOriginalValueAt(reachDetails.getAverageValue().toString(), index, 17);
                                model.setValueAt(reachDetails.getAverageValue().toString(), index, 17);
                            } else {
                                model.setOriginalValueAt(new String(), index, 17);
                                model.setValueAt(new String(), index, 17);
                            }
                            // As with the other numeric cells, an empty average sets only the
                            // displayed value to its toString.
                            if (((String) model.getValueAt(index, 17)).length() < 1) {
                                model.setValueAt(reachDetails.getAverageValue().toString(), index, 17);
                            }
                        }
                    } else {
                        model.setOriginalValueAt(hms.Messages.getString("Global_SedimentFischersReach_None"), index, 15);
                        model.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_None"), index, 15);
                    }
                    // This runs after both deposition branches; when column 15 holds non-empty
                    // message text it changes nothing.
                    if (((String) model.getValueAt(index, 15)).length() < 1) {
                        model.setValueAt(reachDetails.getDepositionMethod().toString(), index, 15);
                    }
                    
                    
                    // Columns 19, 20 and 21 hold the dispersion coefficient and the lateral and
                    // vertical mixing factors, each blank when unset and shown through toString
                    // otherwise.
                    if (reachDetails.getDispersionCoefficient().hasValue()) {
                        model.setOriginalValueAt(reachDetails.getDispersionCoefficient().toString(), index, 19);
                        model.setValueAt(reachDetails.getDispersionCoefficient().toString(), index, 19);
                    } else {
                        model.setOriginalValueAt(new String(), index, 19);
                        model.setValueAt(new String(), index, 19);
                    }
                    if (((String) model.getValueAt(index, 19)).length() < 1) {
                        model.setValueAt(reachDetails.getDispersionCoefficient().toString(), index, 19);
                    }
                    

                    if (reachDetails.getLateralMixingFactor().hasValue()) {
                        model.setOriginalValueAt(reachDetails.getLateralMixingFactor().toString(), index, 20);
                        model.setValueAt(reachDetails.getLateralMixingFactor().toString(), index, 20);
                    } else {
                        model.setOriginalValueAt(new String(), index, 20);
                        model.setValueAt(new String(), index, 20);
                    }
                    if (((String) model.getValueAt(index, 20)).length() < 1) {
                        model.setValueAt(reachDetails.getLateralMixingFactor().toString(), index, 20);
                    }
                    
                    
                    if (reachDetails.getVerticalMixingFactor().hasValue()) {
                        model.setOriginalValueAt(reachDetails.getVerticalMixingFactor().toString(), index, 21);
                        model.setValueAt(reachDetails.getVerticalMixingFactor().toString(), index, 21);
                    } else {
                        model.setOriginalValueAt(new String(), index, 21);
                        model.setValueAt(new String(), index, 21);
                    }
                    if (((String) model.getValueAt(index, 21)).length() < 1) {
                        model.setValueAt(reachDetails.getVerticalMixingFactor().toString(), index, 21);
                    }                    

                    // A single repaint after the whole row is rewritten.
                    owner.table.repaint();

                    return;
                }
            }
        }
    }
    
}
