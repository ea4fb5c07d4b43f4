/*
 * Runnable that puts the given text into a collector tab's first dimension field when it runs.
 */
package hms.gui.basin;

/** Shows a deep collector's width on its tab. */
class DeepWidthUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    DeepWidthUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // Skipped once the tab is released.
        if (owner.released) {
            return;
        }
        owner.dimensionField1.setValueText(value);
    }
}
