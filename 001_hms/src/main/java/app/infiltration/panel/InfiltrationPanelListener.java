/*
 * Connects a GreenAmptLoss model back to its InfiltrationPanel. Each callback ignores its argument
 * and calls the refresh for one field, so the panel reads the current value from the model again.
 * onParameterChanged updates the initial content field, and each other callback updates the field
 * it is named after.
 */
package app.infiltration.panel;

import hms.ParamRange;
import hms.model.basin.greenampt.CapillarityMethod;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.greenampt.LossParameterAdapter;

class InfiltrationPanelListener extends LossParameterAdapter {
    /**
     * The panel whose package-private refresh methods are called; it is fixed at construction.
     */
    final InfiltrationPanel panel;

    InfiltrationPanelListener(final InfiltrationPanel panel, final GreenAmptLoss model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onInitialVariableChanged(InitialVariable initialVariableValue) {
        panel.refreshInitialMethod();
    }

    @Override
    public void onParameterChanged(ParamRange valueRecord) {
        // Only the initial content field is refreshed for this callback, whatever the value it was
        // given.
        panel.refreshInitialContent();
    }

    @Override
    public void onSaturatedContentChanged(ParamRange valueRecord) {
        panel.refreshSatContent();
    }

    @Override
    public void onInitialDeficitChanged(ParamRange valueRecord) {
        panel.refreshInitialDeficit();
    }

    @Override
    public void onCapillarityMethodChanged(CapillarityMethod capillarityOption) {
        // Refreshing the combo selection can fire its action listener, which sends a refresh and
        // makes the host rebuild its rows.
        panel.refreshCapillarityOption();
    }

    @Override
    public void onWettingFrontSuctionChanged(ParamRange valueRecord) {
        panel.refreshWetting();
    }

    @Override
    public void onSorptivityChanged(ParamRange valueRecord) {
        panel.refreshSorptivity();
    }

    @Override
    public void onConductivityChanged(ParamRange valueRecord) {
        panel.refreshCond();
    }

    @Override
    public void onImperviousAreaChanged(ParamRange valueRecord) {
        panel.refreshImperv();
    }
}
