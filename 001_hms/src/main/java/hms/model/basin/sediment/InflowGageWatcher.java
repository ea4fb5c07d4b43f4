/*
 * Forwards every change on one data gage to the owning model as a single gageDataChanged call,
 * leaving the model to work out what changed. The changes are a rename, removal, swap, reset, or
 * change to a single index. release detaches the watcher from the gage and drops the owner
 * reference.
 */
package hms.model.basin.sediment;

import hms.model.data.DataGage;
import hms.model.data.DataSetListener;

public class InflowGageWatcher extends DataSetListener {
   private BasinModel owner;

   public InflowGageWatcher(BasinModel model, DataGage gage) {
      super(gage);
      this.owner = model;
   }

   @Override
   public void release() {
      super.release();
      this.owner = null;
   }

   @Override
   public void onNameChanged(String oldName) {
      this.owner.gageDataChanged();
   }

   @Override
   public void onNameRemoved(String gageName) {
      this.owner.gageDataChanged();
   }

   @Override
   public void onNameSwapped(String oldName, String newName) {
      this.owner.gageDataChanged();
   }

   @Override
   public void onDataReset() {
      this.owner.gageDataChanged();
   }

   @Override
   public void onIndexChanged(int dataIndex) {
      this.owner.gageDataChanged();
   }

   @Override
   public void onIndexRemoved(int dataIndex) {
      this.owner.gageDataChanged();
   }
}
