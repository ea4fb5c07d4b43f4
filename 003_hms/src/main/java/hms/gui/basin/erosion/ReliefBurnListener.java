/*
 * Forwards relief and total burn area change events from an erosion model to a ReliefBurnPanel,
 * which rereads each value and its units from its own source rather than taking the event
 * argument.
 */
package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.ErosionParameterListener;

class ReliefBurnListener extends ErosionParameterListener {

    final ReliefBurnPanel panel;
    
    ReliefBurnListener(ReliefBurnPanel panel, ErosionModelBase base) {
        super(base);
        this.panel = panel;
    }
    
    @Override
    public void onReliefChanged(ParamRange relief) {
        panel.updateRelief();
    }

    /** {@inheritDoc} */
    @Override
    public void onTotalBurnAreaChanged(final ParamRange area) {
        panel.updateBurnArea();
    }

}
