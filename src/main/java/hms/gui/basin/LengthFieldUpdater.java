/*
 * Holds a collector tab and a text, and writes that text into the tab's length field when run.
 */
package hms.gui.basin;

/** Shows the collector's length on its tab. */
class LengthFieldUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    LengthFieldUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // Skipped once the tab is released.
        if (owner.released) {
            return;
        }
        owner.lengthField.setValueText(value);
    }
}
