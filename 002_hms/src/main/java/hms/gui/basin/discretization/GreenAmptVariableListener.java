/*
 * Relays basin-side changes to the initial variable and five loss parameters into a
 * GreenAmptParameters row by calling its setters, so table listeners get the same property change
 * events as for a user edit. Parameter ranges are passed on as their toString text, and the
 * variable is passed as its label, which setInitialVariable maps back to the enum.
 */
package hms.gui.basin.discretization;

import hms.ParamRange;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.lossrates.Listener;
import hms.model.basin.lossrates.Values;

/**
 * Defines a loss rates variable listener.
 */
class GreenAmptVariableListener extends Listener {

    final GreenAmptParameters greenAmpt;

    GreenAmptVariableListener( GreenAmptParameters greenAmpt,
                               Values basin ) {
        super( basin );
        this.greenAmpt = greenAmpt;
    }

    @Override
    public void onVariableChange( InitialVariable variable) {
        // Goes through setInitialVariable, which always fires, even when the basin reports the
        // value already buffered.
        this.greenAmpt.setInitialVariable( variable.toString() );
    }

    @Override
    public void onHydraulicConductivityChange( ParamRange event) {
        this.greenAmpt.setHydraulicConductivity( event.toString() );
    }

    @Override
    public void onMoistureDeficitChange( ParamRange event) {
        this.greenAmpt.setMoistureDeficit( event.toString() );
    }

    @Override
    public void onWettingFrontSuctionChange( ParamRange event) {
        this.greenAmpt.setWettingFrontSuction( event.toString() );
    }

    @Override
    public void onInitialContentChange( ParamRange event) {
        this.greenAmpt.setInitialContent( event.toString() );
    }

    @Override
    public void onSaturatedContentChange( ParamRange event) {
        this.greenAmpt.setSaturatedContent( event.toString() );
    }
}
