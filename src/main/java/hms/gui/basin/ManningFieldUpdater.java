/*
 * Holds a collector tab and a text, and writes that text into the tab's Manning's n field when
 * run.
 */
package hms.gui.basin;

/** Shows the collector's Manning's n on its tab. */
class ManningFieldUpdater implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    ManningFieldUpdater(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // Skipped once the tab is released.
        if (owner.released) {
            return;
        }
        owner.manningField.setValueText(value);
    }
}
