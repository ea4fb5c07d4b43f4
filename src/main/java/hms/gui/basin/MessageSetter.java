package hms.gui.basin;

/** Shows a message on the help line of a collector tab. */
class MessageSetter implements Runnable {

    final BasinCollectPanel owner;
    final String value;

    MessageSetter(BasinCollectPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        owner.helpLabel.setText(value);
    }
}
