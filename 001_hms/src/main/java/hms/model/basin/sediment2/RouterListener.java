/*
 * Empty callbacks for whole-set and single-index retention time changes, so a subclass overrides
 * only what it needs.
 */
package hms.model.basin.sediment2;

import hms.ParamRange;

public class RouterListener extends SedimentRouterListener {
   public RouterListener(LinearReservoirRouter router) {
      super(router);
   }

   public void onRetentionTimesChanged(ParamRange[] prs) {

   }

   public void onRetentionTimeChanged(int idx, ParamRange pr) {
   }
}
