/*
 * Receives grid-name and disaggregation-setting changes pushed by TemperatureGridMet; both hooks
 * here ignore them.
 */
package hms.model.met.temperature;

import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.met.MetComponent;

public class TemperatureGridReceiver extends MetComponent {
   public TemperatureGridReceiver(TemperatureGridMet owner) {
      super(owner);
   }

   public void setGridName(String newGridName) {
   }

   public void setDataType(DisaggregationSettings dataType) {
   }
}
