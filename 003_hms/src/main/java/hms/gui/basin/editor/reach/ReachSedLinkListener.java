/*
 * Listens to a reach's SedimentSettings and reloads the deposition-percent field of a
 * ReachSedEditPanel on each grade-scale event. The panel creates this listener and detaches it in
 * dispose.
 */
package hms.gui.basin.editor.reach;

import hms.model.basin.SedimentSettings;
import hms.model.basin.SedimentSettingsListener;
import hms.model.basin.sediment.BasinElement;

/////////////// ReachSedLinkListener Class //////////////////////

class ReachSedLinkListener extends SedimentSettingsListener {

    final ReachSedEditPanel panel;


    /////////////// Initializing Instance Data <<listener>> /////

    ReachSedLinkListener(ReachSedEditPanel panel, SedimentSettings properties) {
        super(properties);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events //////////////

    @Override
    public void onGradeScale(BasinElement reach) {
        // The reach argument is ignored; the field is reloaded from the panel's own sediment
        // model.
        panel.loadDepositionPercent();
    }

}
