/*
 * Refreshes a BurnDatePanel when its BurnDateParameters report a new burn date; the panel rereads
 * the date from the model rather than using the passed value.
 */
package hms.gui.basin.erosion;

import hec.heclib.util.HecTime;

import hms.model.basin.erosion.BurnDateParameterListener;
import hms.model.basin.erosion.BurnDateParameters;

class BurnDateListener extends BurnDateParameterListener {
    
    final BurnDatePanel panel;
    
    BurnDateListener(BurnDatePanel panel, BurnDateParameters model) {
        super(model);  
        this.panel = panel;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onBurnDateChanged(HecTime value) {
        panel.updateBurnDate();
    }

}
