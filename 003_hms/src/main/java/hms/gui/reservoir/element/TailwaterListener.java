/*
 * Forwards basin change events to the TailwaterEditor that owns it, one refresh method per event.
 * The event arguments are not used, and each refresh re-reads the editor's own record.
 */
package hms.gui.reservoir.element;

import hms.ParamRange;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.reservoir.ReservoirChangeListener;

class TailwaterListener extends ReservoirChangeListener {
    final TailwaterEditor owner;

    TailwaterListener(TailwaterEditor owner, ReservoirBasin basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void handleTable(boolean main, TailwaterMethod options) {
        this.owner.refreshSourceCombo();
    }

    @Override
    public void handleTitleChange(boolean main, String name) {
        // The main flag is not checked, so a change reported for either tailwater refreshes this
        // editor.
        this.owner.refreshRatingCurve();
    }

    @Override
    public void handleNameChange(boolean main, String name) {
        this.owner.refreshStageGage();
    }

    @Override
    public void handleValueChange(boolean main, ParamRange value) {
        this.owner.refreshFixedStage();
    }
}
