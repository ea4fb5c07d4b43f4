package hms.gui.basin;

/** Shows the area the collector drains on its tab. */
class AreaFieldUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    AreaFieldUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        owner.areaField.setValueText(value);
    }
}
