/*
 * Runnable that puts the given text into a collector tab's first dimension field when it runs.
 */
package hms.gui.basin;

/** Shows a circular collector's diameter on its tab. */
class CircularDiameterUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    CircularDiameterUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // A tab that has been released is left untouched.
        if (owner.released) {
            return;
        }
        owner.dimensionField1.setValueText(value);
    }
}
