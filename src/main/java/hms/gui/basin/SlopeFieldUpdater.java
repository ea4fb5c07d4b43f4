/*
 * A Runnable that holds the owner collector tab and a slope text, and on run writes that text into
 * the tab's slope field.
 */
package hms.gui.basin;

/** Shows the collector's slope on its tab. */
class SlopeFieldUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    SlopeFieldUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // Skipped once the owner is released.
        if (owner.released) {
            return;
        }
        owner.slopeField.setValueText(value);
    }
}
