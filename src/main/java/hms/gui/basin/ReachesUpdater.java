package hms.gui.basin;

/**
 * Shows the collector's number of reaches on its tab, raised to 2 or lowered to 99 as the tab
 * shows a stored count when it is built.
 */
class ReachesUpdater implements Runnable {

    final BasinCollectPanel owner;
    final Integer value;

    ReachesUpdater(BasinCollectPanel owner, Integer value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        owner.reachesSpinner.setValue(Math.min(99, Math.max(2, value)));
    }
}
