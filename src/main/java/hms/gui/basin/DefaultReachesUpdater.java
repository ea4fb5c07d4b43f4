package hms.gui.basin;

/** Shows the default number of reaches of a collector whose tab gave none. */
class DefaultReachesUpdater implements Runnable {

    final BasinCollectPanel owner;
    final Integer value;

    DefaultReachesUpdater(BasinCollectPanel owner, Integer value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        owner.reachesSpinner.setValue(value);
    }
}
