/*
 * Runnable that writes queued text into the panel's first dimension field on the event thread,
 * used for a triangle's side; it does nothing once the panel is released.
 */
package hms.gui.basin;

class ValueFieldUpdater implements Runnable {

    final String text;
    final BasinCollectPanel owner;

    ValueFieldUpdater (BasinCollectPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run () {
        if (this.owner.released) {
            return;
        }
        this.owner.dimensionField1.setValueText(this.text);
    }

}
