package hms.gui.basin;

/** Shows a trapezoidal collector's side slope on its tab. */
class TrapezoidSideUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    TrapezoidSideUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        owner.dimensionField2.setValueText(value);
    }
}
