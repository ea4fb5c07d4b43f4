package hms.gui.listeners;

import hms.model.basin.Reach;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ErosionParametersListener;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.gui.sediment.SelectionMode;

import java.util.List;

/**
 * Updates the table rows of the linear reservoir reaches covered by the
 * panel's selection mode.
 */
class SelectionUpdateListener extends ErosionParametersListener {

    protected ReachTablePanel target;
    final ReachTablePanel owner;

    public SelectionUpdateListener(ReachTablePanel anOwner, ReachTablePanel aTarget, ErosionParameters aSource) {
        super(aSource);
        owner = anOwner;
        target = aTarget;
    }

    //Listener methods  

    /**
     * Unregisters this listener.
     */
    @Override
    public void unregister() {
        super.unregister();
        target = null;
    }

    /**
     * Updates the row of every linear reservoir reach in the current selection mode.
     * @param aSelectionMode
     */
    @Override
    public void parametersChanged(String aSelectionMode) {
        // The selection mode argument is ignored. The owner's mode and basin pick the reaches,
        // while the target's rows are updated.
        try {
            // If the mode is neither initial selection nor all elements, the list stays null. The
            // resulting NullPointerException is swallowed without logging, so no row is updated.
            List reachElements = null;
            if (owner.selectionMode.equals(SelectionMode.INITIAL_SELECTION)) {
                reachElements = owner.basin.getElements(owner.initialSelection, SedimentRouteMethod.LINEAR_RESERVOIR);
            } else if (owner.selectionMode.equals(SelectionMode.ALL_ELEMENTS)) {
                reachElements = owner.basin.getElements( SedimentRouteMethod.LINEAR_RESERVOIR);
            }
            int size = reachElements.size();
            for (int i = 0; i < size; i++) {
                Reach theElement = (Reach) reachElements.get(i);
                target.updateReach(theElement.getName());
            }
        } catch (NullPointerException npe) {
        }
    }
}
