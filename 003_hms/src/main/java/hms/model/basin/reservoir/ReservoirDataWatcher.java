/*
 * Relays every notice from the change source given to the base class (item added, item removed or
 * changed, whatever the key) to the sediment method's onReservoirDataChanged. dispose clears the
 * method reference, so callbacks must stop before then.
 */
package hms.model.basin.reservoir;

import hms.model.data.change.ChangeListenerBase;
import hms.model.data.gage.ChangeSource;

public class ReservoirDataWatcher extends ChangeListenerBase
{
   private SedimentMethod sedimentMethod;

   public ReservoirDataWatcher(SedimentMethod sedimentMethod, ChangeSource changeNotifier)
   {
      super(changeNotifier);

      this.sedimentMethod = sedimentMethod;
   }

   @Override
   public void dispose()
   {
      super.dispose();
      sedimentMethod = null;
   }

   @Override
   public void onItemAdded(String dataKey)
   {
      sedimentMethod.onReservoirDataChanged();
   }

   @Override
   public void onItemRemoved(String dataKey)
   {
      sedimentMethod.onReservoirDataChanged();
   }

   @Override
   public void onChanged()
   {
      sedimentMethod.onReservoirDataChanged();
   }
}
