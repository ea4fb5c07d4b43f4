/*
 * Forwards basin model change callbacks to the owning ReservoirEditor. Each callback reloads only
 * the widgets that read the changed data from the basin, and the arguments passed in are ignored.
 */
package hms.gui.reservoir.editor;

import hec.heclib.util.HecDouble;

import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.basin.reservoir.ReservoirStorageListener;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.data.PairedDataType;

class ReservoirEditorListener extends ReservoirStorageListener {
   final ReservoirEditor owner;


   ReservoirEditorListener(ReservoirEditor owner, ReservoirStorage basin) {
      super(basin);
      this.owner = owner;
   }


   @Override
   public void onTypeChanged(StorageTableKind old) {
      owner.loadStoreOptions();
   }


   @Override
   public void onStorageChanged() {
      // A storage change reloads the elevation-storage, elevation-area and stage-flow pickers
      // together.
      owner.loadElevStorageTable();
      owner.loadElevAreaTable();
      owner.loadStageFlowTable();
   }


   @Override
   public void onElevAreaChanged() {
      owner.loadElevAreaTable();
   }


   @Override
   public void onInitChanged(boolean dne) {
      owner.loadInitOptions();
   }


   @Override
   public void onStorageOutflowChanged() {
      owner.loadStorageOutflowTable();
      owner.loadElevStorageTable();
   }


   @Override
   public void onStageFlowChanged() {
      owner.loadStorageOutflowTable();
      owner.loadStageFlowTable();
   }


   @Override
   public void onPrimaryTableChanged(PairedDataType dne) {
      owner.loadPrimaryOptions();
   }


   @Override
   public void onInitValueChanged(StorageVariable sv, HecDouble value) {
      // Options are reloaded before the value, because loadInitValue relabels the value row from
      // initCombo's selection, which loadInitOptions has just reset.
      owner.loadInitOptions();
      owner.loadInitValue();
   }
}
