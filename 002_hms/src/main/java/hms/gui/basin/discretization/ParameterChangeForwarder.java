/*
 * Forwards deficit-and-constant parameter changes from the loss model into a DeficitConstantRow.
 * Each ParamRange is converted to text and passed to the matching setter, so the row's text
 * follows the model and attached tables redraw. The percolation rate maps to the row's
 * constant-rate field.
 */
package hms.gui.basin.discretization;

import hms.ParamRange;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.basin.lossrate.DeficitConstantObserver;

class ParameterChangeForwarder extends DeficitConstantObserver {

    final DeficitConstantRow owner;

    ParameterChangeForwarder(final DeficitConstantRow owner, DeficitConstantLoss loss) {
        super(loss);
        this.owner = owner;
    }

    @Override
    public void initialDeficitChanged(final ParamRange evt) {
        owner.setInitialDeficit(evt.toString());
    }

    @Override
    public void maximumDeficitChanged(final ParamRange evt) {
        owner.setMaximumDeficit(evt.toString());
    }

    @Override
    public void percolationRateChanged(final ParamRange evt) {
        owner.setConstantRate(evt.toString());
    }

    @Override
    public void percentImperviousChanged(final ParamRange evt) {
        owner.setPercentImpervious(evt.toString());
    }
}
