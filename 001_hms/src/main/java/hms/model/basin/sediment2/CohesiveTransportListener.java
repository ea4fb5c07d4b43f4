/*
 * Gives empty callbacks for each cohesive parameter change and for a whole-object update, so a
 * subclass overrides only the events it needs.
 */
package hms.model.basin.sediment2;

public class CohesiveTransportListener extends TransportPotentialListener {

   public CohesiveTransportListener(CohesiveTransport ct) {
      super(ct);
   }

   public void onShearThresholdChanged(hms.ParamRange pr) {
      ;
   }

   public void onMassErosionThresholdChanged(hms.ParamRange pr) {
      ;
   }

   public void onErosionRateChanged(hms.ParamRange pr) {
      ;
   }

   public void onMassErosionRateChanged(hms.ParamRange pr) {
      ;
   }

   public void onUpdate() {
      ;
   }
}
