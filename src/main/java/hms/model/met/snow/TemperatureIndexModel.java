package hms.model.met.snow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The snowmelt model a met model holds for the gridded temperature index method
 * ({@code MetModel.getSnowModel()}): the name of the temperature grid the method reads and the
 * time shift applied to that grid, in minutes. An empty grid name is no grid. Its
 * {@link TemperatureIndexListener}s hear of each change.
 */
public class TemperatureIndexModel {

    private String gridName = "";
    private int gridShift;
    private final List<TemperatureIndexListener> listeners = new CopyOnWriteArrayList<>();

    public TemperatureIndexModel() {
    }

    public String getGridName() {
        return gridName;
    }

    /** Chooses the temperature grid (null or empty: none), telling the listeners of a change. */
    public void setGridName(String name) {
        String value = name == null ? "" : name;
        if (value.equals(gridName)) {
            return;
        }
        gridName = value;
        for (TemperatureIndexListener l : listeners) {
            l.gridNameChanged(value);
        }
    }

    /** The time shift of the temperature grid, in minutes. */
    public int getGridShift() {
        return gridShift;
    }

    public void setGridShift(int minutes) {
        if (minutes == gridShift) {
            return;
        }
        gridShift = minutes;
        for (TemperatureIndexListener l : listeners) {
            l.shiftChanged(minutes);
        }
    }

    /** Sets the shift from its text (whole minutes); text that is no whole number is ignored. */
    public void setGridShift(String minutes) {
        try {
            setGridShift(Integer.parseInt(minutes.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            // not a shift: the model keeps the one it has
        }
    }

    void addListener(TemperatureIndexListener listener) {
        listeners.add(listener);
    }

    void removeListener(TemperatureIndexListener listener) {
        listeners.remove(listener);
    }
}
