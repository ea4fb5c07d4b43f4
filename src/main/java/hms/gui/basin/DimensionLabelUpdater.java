package hms.gui.basin;

import java.awt.event.ActionEvent;

/**
 * Sets the dimension rows of a collector tab for its selected shape, as a shape chosen in its list
 * does (the tab's "section" command: labels, values and visibility).
 */
class DimensionLabelUpdater implements Runnable {

    final BasinCollectPanel owner;

    DimensionLabelUpdater(BasinCollectPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        owner.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, "section"));
    }
}
