/*
 * Delivers change callbacks from one OutletStructure. The constructor registers the new listener
 * with that structure. The structure then calls dispatchChange or onNumberOfOpeningsChanged after
 * a value changes, and detach unregisters the listener. Every hook is empty, so a subclass
 * overrides only the ones it needs.
 */
package hms.model.basin.hydraulics;

import hms.ParamRange;

public class OutletListener {

   private OutletStructure owner;

   protected OutletListener(OutletStructure component) {
      this.owner = component;
      this.owner.addListener(this);
   }

   /**
    * Clearing owner after removal makes a repeated call do nothing, including the call that
    * releaseListeners makes.
    */
   public void detach() {
      if (this.owner != null) {
         this.owner.removeListener(this);
         this.owner = null;
      }

   }

   /**
    * Routes each parameter to its own hook; a parameter with no case here is ignored.
    */
   void dispatchChange(OutletParameter parameter, int index, ParamRange value) {
      switch(parameter) {
         case OPENING_WIDTH:
            this.onOpeningWidthChanged(index, value);
            break;
         case OPENING_HEIGHT:
            this.onOpeningHeightChanged(index, value);
            break;
         case SILL_ELEVATION:
            this.onSillElevationChanged(index, value);
            break;
         case ORIFICE_COEFFICIENT:
            this.onOrificeCoefficientChanged(index, value);
            break;
         case WEIR_COEFFICIENT:
            this.onWeirCoefficientChanged(index, value);
      }

   }

   public void onNumberOfOpeningsChanged(int index, int value) {
   }

   protected void onOpeningWidthChanged(int index, ParamRange value) {
   }

   protected void onOpeningHeightChanged(int index, ParamRange value) {
   }

   protected void onSillElevationChanged(int index, ParamRange value) {
   }

   protected void onOrificeCoefficientChanged(int index, ParamRange value) {
   }

   protected void onWeirCoefficientChanged(int index, ParamRange value) {
   }
}
