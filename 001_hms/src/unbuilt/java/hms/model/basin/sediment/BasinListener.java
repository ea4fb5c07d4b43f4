/*
 * Base listener that registers itself with its model in the constructor, so it receives callbacks
 * as soon as it exists. detach unregisters it once and clears the owner, so later calls do
 * nothing; the hooks are empty for subclasses to override.
 */
package hms.model.basin.sediment;

import hms.model.basin.sediment2.BasinFlow;

import java.util.logging.Logger;

public class BasinListener {
   private static final Logger logger = Logger.getLogger(BasinListener.class.getName());
   BasinModel owner;

   public BasinListener(BasinModel model) {
      this.owner = model;
      this.owner.addListener(this);
   }

   public void detach() {
      if (this.owner != null) {
         this.owner.removeListener(this);
         this.owner = null;
      }

   }

   public void onAttached(BasinModel model) {
   }

   public void onFlowChanged(BasinFlow flow, BasinChange operation) {
   }

   public void onEnabledChanged(boolean on) {
   }

}
