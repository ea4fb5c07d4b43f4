/*
 * Watches one Reach for sediment changes and, on each change, calls fireDone on the BasinEditPanel
 * that created it. The panel detaches this listener in dispose.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinAdapter;
import hms.model.basin.Reach;
import hms.model.basin.sediment.BasinModel;

/////////////// BasinListener Class /////////////////////////////

class BasinListener extends BasinAdapter {

    final BasinEditPanel panel;


    /////////////// Initializing Instance Data <<listener>> ////

    BasinListener(BasinEditPanel panel, Reach basin) {
        super(basin);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events ////////////////

    @Override
    public void onSedimentChanged(BasinModel model) {
        // The model argument is ignored; any sediment change marks the panel done.
        panel.fireDone();
    }

}
