/*
 * Keeps the gridded soil-moisture panel in step with the grid data sources when a grid is added,
 * removed or replaced. Each event is dispatched on the record's grid type (storage capacity,
 * percolation rate or storage coefficient), and any other type is ignored. The panel's list for
 * that type is refreshed first. On removal or replacement, every column that can reference that
 * type is then renamed, either to placeholder text or to the new name. After release the target is
 * null, and the NullPointerException each handler then raises is caught, so late events are
 * dropped.
 */
package hms.gui.sediment;

import hms.model.ModelComponent;
import hms.model.data.DataSourceEditor;
import hms.model.data.GridRecord;
import hms.model.data.GridType;

public class GriddedSmaChangeListener extends DataSourceEditor
{
    /**
     * Panel that receives the refreshes and renames. It is not final because release clears it.
     */
    private GriddedSmaPanel target;
    final GriddedSmaPanel owner;
    
    public GriddedSmaChangeListener(final GriddedSmaPanel owner, final GriddedSmaPanel target, final ModelComponent component) {
        super(component);
        this.owner = owner;
        this.target = target;
    }
  
    @Override
    public void release()
    {
        super.release();
        // Clearing the target after the superclass release drops this object's hold on the panel.
        target = null;
    }

    @Override
    public void addSource(GridRecord record)
    {  
        // Adding a grid only changes which grids can be chosen, so no cell is renamed. A null
        // record or null grid type also ends in the catch.
        try { // to handle NullPointer

            if (record.getGridTypeEnum().equals(GridType.STORAGE_CAPACITY)) {
                target.refreshStorageCapacityGrids(); 
            } else if (record.getGridTypeEnum().equals(GridType.PERCOLATION_RATE)) {
                target.refreshPercolationRateGrids(); 
            } else if (record.getGridTypeEnum().equals(GridType.STORAGE_COEFFICIENT)) {
                target.refreshStorageCoefficientGrids(); 
            }
            
        } catch (NullPointerException e) {
            
        }          
    }

    @Override
    public void removeSource(GridRecord record)
    {
        try { // to handle NullPointer
            
            if (record.getGridTypeEnum().equals(GridType.STORAGE_CAPACITY)) {
                target.refreshStorageCapacityGrids();
                // Every reference to the removed grid's name in the four storage-grid columns is
                // replaced by the no-name text, so no row keeps pointing at the removed record.
                target.renameSoilStorageGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
                target.renameTensionStorageGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
                target.renameGroundwater1StorageGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
                target.renameGroundwater2StorageGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
            } else if (record.getGridTypeEnum().equals(GridType.PERCOLATION_RATE)) {
                target.refreshPercolationRateGrids();
                // Max infiltration is renamed along with the three percolation columns, because it
                // is handled as a percolation-rate grid here.
                target.renameMaxInfiltrationGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
                target.renameSoilPercolationGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
                target.renameGroundwater1PercolationGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
                target.renameGroundwater2PercolationGrid(record.getName(), hms.Messages.getString("Global_GriddedSMA_TableNoName"));
            } else if (record.getGridTypeEnum().equals(GridType.STORAGE_COEFFICIENT)) {
                target.refreshStorageCoefficientGrids(); 
                // The two coefficient columns take their placeholder from the
                // Global_GriddedDefCon_TableNoName key, not the key used for the other removals.
                target.renameGroundwater1CoefficientGrid(record.getName(), hms.Messages.getString("Global_GriddedDefCon_TableNoName"));
                target.renameGroundwater2CoefficientGrid(record.getName(), hms.Messages.getString("Global_GriddedDefCon_TableNoName"));
            }
            
        } catch (NullPointerException e) {
            
        } 
    }

    @Override
    public void replaceSource(String name, GridRecord record)
    {
        try { // to handle NullPointer
            
            if (record.getGridTypeEnum().equals(GridType.STORAGE_CAPACITY)) {
                target.refreshStorageCapacityGrids();
                // Here name is the old grid name and record carries the new one; each storage
                // column holding the old name is switched to the new name.
                target.renameSoilStorageGrid(name, record.getName());
                target.renameTensionStorageGrid(name, record.getName());
                target.renameGroundwater1StorageGrid(name, record.getName());
                target.renameGroundwater2StorageGrid(name, record.getName());
            } else if (record.getGridTypeEnum().equals(GridType.PERCOLATION_RATE)) {
                target.refreshPercolationRateGrids();
                // As in removal, the max infiltration column is renamed together with the
                // percolation columns.
                target.renameMaxInfiltrationGrid(name, record.getName());
                target.renameSoilPercolationGrid(name, record.getName());
                target.renameGroundwater1PercolationGrid(name, record.getName());
                target.renameGroundwater2PercolationGrid(name, record.getName());
            } else if (record.getGridTypeEnum().equals(GridType.STORAGE_COEFFICIENT)) {
                target.refreshStorageCoefficientGrids();
                target.renameGroundwater1CoefficientGrid(name, record.getName());
                target.renameGroundwater2CoefficientGrid(name, record.getName());
            }
            
        } catch (NullPointerException e) {
            
        }          
    }
}
