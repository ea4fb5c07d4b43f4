package hms.model.frequency;

/**
 * Follows one frequency entry: registered with the entry when made, told of its changes until
 * disposed. A frequency analysis tells of its new name (onNameChanged); the other callbacks are
 * for the entry's channel, serial and value. Each does nothing here; a subclass overrides the
 * ones it needs.
 */
public abstract class EntryObserver {

    private FrequencyEntry entry;

    protected EntryObserver(FrequencyEntry entry) {
        this.entry = entry;
        if (entry != null) {
            entry.addObserver(this);
        }
    }

    /** Takes this observer off its entry; later calls do nothing. */
    public void dispose() {
        FrequencyEntry e = entry;
        entry = null;
        if (e != null) {
            e.removeObserver(this);
        }
    }

    public void onChannelChanged(String unit, String channel) {
    }

    public void onNameChanged(String name) {
    }

    public void onSerialChanged(String serial) {
    }

    public void onValueChanged(int value) {
    }
}
