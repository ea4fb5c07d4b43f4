package hms.model.met.snow;

/**
 * A listener on a {@link TemperatureIndexModel}: it registers itself with the model when made and
 * hears of changes of the temperature grid and of its time shift until closed. Subclasses
 * override the changes they care about.
 */
public class TemperatureIndexListener {

    private TemperatureIndexModel model;

    public TemperatureIndexListener(TemperatureIndexModel model) {
        this.model = model;
        if (model != null) {
            model.addListener(this);
        }
    }

    /** Takes this listener off its model; later calls do nothing. */
    public void close() {
        TemperatureIndexModel m = model;
        model = null;
        if (m != null) {
            m.removeListener(this);
        }
    }

    /** The time shift of the temperature grid changed (minutes). */
    public void shiftChanged(int shift) {
    }

    /** Another temperature grid was chosen; an empty name is no grid. */
    public void gridNameChanged(String gridName) {
    }
}
