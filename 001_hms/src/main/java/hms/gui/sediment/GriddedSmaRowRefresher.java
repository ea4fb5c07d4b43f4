/*
 * Refreshes one row of the gridded soil-moisture table from the current loss method of a named
 * basin element, so the table matches what the model holds. Only the panel and the element name
 * are kept. At run time the code checks that the panel is still live, looks the element up again,
 * and finds the row whose column 0 matches the name. It then rewrites columns 1 to 13 from the
 * element's GriddedSmaLoss. Each cell gets the same text as both its original and its displayed
 * value, and the table is repainted once when the row is done.
 */
package hms.gui.sediment;

import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.BasinLink;
import hms.model.basin.greenampt.GriddedSmaLoss;
import hms.model.data.DataComparators;

/**
 * Holds a name rather than the element itself, so a renamed or removed element at run time gives
 * no update instead of writing stale data.
 */
class GriddedSmaRowRefresher implements Runnable {
    /**
     * Panel whose disposed flag, basin and table are read on each run; only its table model is
     * written to.
     */
    final GriddedSmaPanel owner;
    /**
     * Matched against column 0 with the name comparator rather than equals, so matching follows
     * that comparator's rules.
     */
    final String elementName;

    GriddedSmaRowRefresher(final GriddedSmaPanel owner, final String elementName) {
        this.owner = owner;
        this.elementName = elementName;
    }

    @Override
    public void run() {
        // A disposed panel gets no updates, so a refresh queued before disposal and run after it
        // has no effect.
        if (owner.disposed) {
            return;
        }
        
        // The element is looked up by name at run time and must be a BasinLink for the cast. A
        // null result, meaning no element of that name, ends the run without touching the table.
        BasinLink element = (BasinLink) owner.basin.getElement(elementName);
        
        if (element != null) {
            // The cast to SedimentTableModel is needed because setOriginalValueAt, used below, is
            // not part of the plain TableModel interface.
            SedimentTableModel model = (SedimentTableModel) owner.table.getModel();
            
            // Rows are scanned in order and the first match wins. Because the loop returns after
            // updating that row, a later row with an equal name keeps its old values.
            final int size = model.getRowCount();
            
            for (int index = 0; index < size; index++) {
                // Column 0 must hold the element name as a String, or this cast fails.
                String rowElement = (String) model.getValueAt(index, 0);
                
                if (DataComparators.getNameComparator().compare(rowElement, elementName) == 0) {
                    // The element's loss method must be a GriddedSmaLoss, or this cast throws
                    // ClassCastException.
                    GriddedSmaLoss details = (GriddedSmaLoss) element.getGriddedLoss();
                    
                    // All grid-name columns share one rule: a non-null, non-empty name is shown as
                    // is, and anything else shows the localized Global_GriddedSMA_TableNoName
                    // text. For example, a max infiltration grid of "" leaves column 1 showing
                    // that text.
                    if ((details.getMaxInfiltrationGrid() != null) && (details.getMaxInfiltrationGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getMaxInfiltrationGrid(), index, 1); 
                        model.setValueAt(details.getMaxInfiltrationGrid(), index, 1);      
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 1); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 1);
                    }
                    // This check acts only if the cell still reads empty after the writes above;
                    // the cell must hold a String for the cast. It then writes the grid name as
                    // the displayed value alone, leaving the original value as it was set.
                    if (((String) model.getValueAt(index, 1)).length() < 1) {
                        model.setValueAt(details.getMaxInfiltrationGrid(), index, 1);
                    }
                    
                    // Numeric columns follow a different rule. A stored value is shown through its
                    // toString, and a missing value becomes an empty string rather than the
                    // no-name text, so the cell appears blank.
                    if (details.getSoilInitialStorage().hasValue()) {
                        model.setOriginalValueAt(details.getSoilInitialStorage().toString(), index, 2); 
                        model.setValueAt(details.getSoilInitialStorage().toString(), index, 2);       
                    } else  {
                        model.setOriginalValueAt(new String(), index, 2); 
                        model.setValueAt(new String(), index, 2);
                    }
                    // An empty cell is the normal result of the missing-value branch. This step
                    // then sets only the displayed value to the value's toString, while the
                    // original value stays empty.
                    if (((String) model.getValueAt(index, 2)).length() < 1) {
                        model.setValueAt(details.getSoilInitialStorage().toString(), index, 2);       
                    }
                    
                    // Columns 3, 4 and 5 hold the soil storage, tension storage and soil
                    // percolation grids, each set by the same grid-name rule as column 1.
                    if ((details.getSoilStorageGrid() != null) && (details.getSoilStorageGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getSoilStorageGrid(), index, 3); 
                        model.setValueAt(details.getSoilStorageGrid(), index, 3);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 3); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 3);
                    }
                    if (((String) model.getValueAt(index, 3)).length() < 1) {
                        model.setValueAt(details.getSoilStorageGrid(), index, 3);       
                    }
                    
                    if ((details.getTensionStorageGrid() != null) && (details.getTensionStorageGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getTensionStorageGrid(), index, 4); 
                        model.setValueAt(details.getTensionStorageGrid(), index, 4);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 4); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 4);
                    }
                    if (((String) model.getValueAt(index, 4)).length() < 1) {
                        model.setValueAt(details.getTensionStorageGrid(), index, 4);
                    }
                    
                    if ((details.getSoilPercolationGrid() != null) && (details.getSoilPercolationGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getSoilPercolationGrid(), index, 5); 
                        model.setValueAt(details.getSoilPercolationGrid(), index, 5);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 5); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 5);
                    }
                    if (((String) model.getValueAt(index, 5)).length() < 1) {
                        model.setValueAt(details.getSoilPercolationGrid(), index, 5);
                    }
                    
                    // Columns 6 to 9 repeat the pattern for the first groundwater layer: its
                    // initial storage as a number, then its storage, percolation and coefficient
                    // grids.
                    if (details.getGroundwater1InitialStorage().hasValue()) {
                        model.setOriginalValueAt(details.getGroundwater1InitialStorage().toString(), index, 6); 
                        model.setValueAt(details.getGroundwater1InitialStorage().toString(), index, 6);       
                    } else  {
                        model.setOriginalValueAt(new String(), index, 6); 
                        model.setValueAt(new String(), index, 6);
                    }
                    if (((String) model.getValueAt(index, 6)).length() < 1) {
                        model.setValueAt(details.getGroundwater1InitialStorage().toString(), index, 6);       
                    }

                    if ((details.getGroundwater1StorageGrid() != null) && (details.getGroundwater1StorageGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getGroundwater1StorageGrid(), index, 7); 
                        model.setValueAt(details.getGroundwater1StorageGrid(), index, 7);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 7); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 7);
                    }
                    if (((String) model.getValueAt(index, 7)).length() < 1) {
                        model.setValueAt(details.getGroundwater1StorageGrid(), index, 7);
                    }
                    
                    if ((details.getGroundwater1PercolationGrid() != null) && (details.getGroundwater1PercolationGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getGroundwater1PercolationGrid(), index, 8); 
                        model.setValueAt(details.getGroundwater1PercolationGrid(), index, 8);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 8); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 8);
                    }
                    if (((String) model.getValueAt(index, 8)).length() < 1) {
                        model.setValueAt(details.getGroundwater1PercolationGrid(), index, 8);
                    }
                    
                    if ((details.getGroundwater1CoefficientGrid() != null) && (details.getGroundwater1CoefficientGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getGroundwater1CoefficientGrid(), index, 9);  
                        model.setValueAt(details.getGroundwater1CoefficientGrid(), index, 9);      
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 9); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 9); 
                    }
                    if (((String) model.getValueAt(index, 9)).length() < 1) {
                        model.setValueAt(details.getGroundwater1CoefficientGrid(), index, 9); 
                    }
                    
                    // Columns 10 to 13 mirror columns 6 to 9 for the second groundwater layer.
                    // These fixed column numbers must stay in step with the table model's column
                    // order.
                    if (details.getGroundwater2InitialStorage().hasValue()) {
                        model.setOriginalValueAt(details.getGroundwater2InitialStorage().toString(), index, 10); 
                        model.setValueAt(details.getGroundwater2InitialStorage().toString(), index, 10);       
                    } else  {
                        model.setOriginalValueAt(new String(), index, 10); 
                        model.setValueAt(new String(), index, 10);
                    }
                    if (((String) model.getValueAt(index, 10)).length() < 1) {
                        model.setValueAt(details.getGroundwater2InitialStorage().toString(), index, 10);       
                    }
                    
                    if ((details.getGroundwater2StorageGrid() != null) && (details.getGroundwater2StorageGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getGroundwater2StorageGrid(), index, 11);
                        model.setValueAt(details.getGroundwater2StorageGrid(), index, 11);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 11); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 11);
                    }
                    if (((String) model.getValueAt(index, 11)).length() < 1) {
                        model.setValueAt(details.getGroundwater2StorageGrid(), index, 11);
                    }
                    
                    if ((details.getGroundwater2PercolationGrid() != null) && (details.getGroundwater2PercolationGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getGroundwater2PercolationGrid(), index, 12);  
                        model.setValueAt(details.getGroundwater2PercolationGrid(), index, 12);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 12); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 12);
                    }
                    if (((String) model.getValueAt(index, 12)).length() < 1) {
                        model.setValueAt(details.getGroundwater2PercolationGrid(), index, 12);
                    }
                    
                    if ((details.getGroundwater2CoefficientGrid() != null) && (details.getGroundwater2CoefficientGrid().length() > 0)) {
                        model.setOriginalValueAt(details.getGroundwater2CoefficientGrid(), index, 13); 
                        model.setValueAt(details.getGroundwater2CoefficientGrid(), index, 13);       
                    } else  {
                        model.setOriginalValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 13); 
                        model.setValueAt(hms.Messages.getString("Global_GriddedSMA_TableNoName"), index, 13); 
                    }
                    if (((String) model.getValueAt(index, 13)).length() < 1) {
                        model.setValueAt(details.getGroundwater2CoefficientGrid(), index, 13);   
                    }

                    // A single repaint after all thirteen columns are written, so the row is
                    // redrawn once with its new values.
                    owner.table.repaint();

                    return;
                }
            }
        }
    }
    
}
