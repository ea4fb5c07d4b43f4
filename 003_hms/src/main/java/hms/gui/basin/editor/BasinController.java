/*
 * Relays sediment-property events to a BasinEditPanel so that each overridden callback refreshes
 * one section of the panel. The panel builds this controller through createController, passing its
 * own SedimentProperties, which the constructor hands to the SedimentListener superclass.
 */
package hms.gui.basin.editor;

import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.basin.sediment.SedimentListener;
import hms.model.basin.sediment.SedimentParams;
import hms.model.basin.sediment.SedimentProperties;

/////////////// BasinController Class ///////////////////////////

class BasinController extends SedimentListener {

    final BasinEditPanel panel;


    /////////////// Initializing Instance Data <<controller>> ////

    BasinController(BasinEditPanel panel, SedimentProperties properties) {
        // Gives the properties to SedimentListener, which this class extends for the four
        // callbacks below.
        super(properties);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events //////////////

    @Override
    public void onTransportChanged(SedimentParams transport) {
        // The transport argument is ignored here and in the callbacks below; the panel rereads its
        // own model.
        panel.refreshSettlingPanel();
    }

    @Override
    public void onFallVelocityChanged(FallVelocityMethod settings) {
        panel.updateFallVelocity();
    }

    @Override
    public void onTransportRemoved(SedimentParams transport) {
        panel.refreshCohesivePanel();
    }

    @Override
    public void onHinderedChanged(HinderedSettling hinderedSettling) {
        panel.refreshNonCohesivePanel();
    }

}
