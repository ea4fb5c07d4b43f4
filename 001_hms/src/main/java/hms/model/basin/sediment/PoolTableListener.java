/*
 * Receives the table-name notifications that DamSeepage sends after a pool or tailwater name
 * changes; both callbacks do nothing unless overridden.
 */
package hms.model.basin.sediment;

import hms.model.basin.hydraulics.HydraulicComponentListener;

public class PoolTableListener extends HydraulicComponentListener {
    public PoolTableListener(DamSeepage damSeepage) {
        super(damSeepage);
    }

    public void poolTableChanged(String name) {
    }

    public void tailwaterTableChanged(String name) {
    }
}
