/*
 * Forwards every change reported on the watched temperature grid record to its owner's
 * handleDataChanged, so the owner can refresh its grid data. The owner creates one when binding a
 * record and detaches it before binding another.
 */
package hms.model.met.temperature;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

class TemperatureGridWatcher extends ParameterTableAdapter {
   private TemperatureGridMet owner;

   public TemperatureGridWatcher(TemperatureGridMet owner, GridRecord dataSet) {
      super(dataSet);
      this.owner = owner;
   }

   @Override
   public void detach() {
      super.detach();
      this.owner = null;
   }

   @Override
   public void onEntryAdded(String columnName) {
      this.owner.handleDataChanged();
   }

   @Override
   public void onEntryRemoved(String columnName) {
      this.owner.handleDataChanged();
   }

   @Override
   public void onEntryUpdated(String columnName, String value) {
      this.owner.handleDataChanged();
   }

   @Override
   public void onNameChanged(String newName) {
      this.owner.handleDataChanged();
   }

   @Override
   public void onDataSourceChanged(ChangeNotifier source) {
      this.owner.handleDataChanged();
   }

   @Override
   public void onChanged() {
      this.owner.handleDataChanged();
   }
}
