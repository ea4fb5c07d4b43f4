package hms.model.met.snow;

import hms.ParamRange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The melt model of one subbasin of a met model: the subbasin's name, the temperature lapse rate
 * and the precipitation index used by its temperature index snow. Each change is told to the
 * {@link MeltModelObserver}s made on the model.
 */
public class MeltModel {

    private String subbasinName = "";
    private final ParamRange lapseRate = new ParamRange();
    private final ParamRange precipIndex = new ParamRange();
    private final List<MeltModelObserver> listeners = new CopyOnWriteArrayList<>();

    public MeltModel() {
    }

    void addListener(MeltModelObserver listener) {
        listeners.add(listener);
    }

    void removeListener(MeltModelObserver listener) {
        listeners.remove(listener);
    }

    public String getSubbasinName() {
        return subbasinName;
    }

    public void setSubbasinName(String name) {
        subbasinName = name == null ? "" : name;
        for (MeltModelObserver l : listeners) {
            l.subbasinChanged(subbasinName);
        }
    }

    public ParamRange getLapseRate() {
        return lapseRate;
    }

    public void setLapseRate(ParamRange value) {
        lapseRate.set(value);
        for (MeltModelObserver l : listeners) {
            l.lapseRateChanged(lapseRate);
        }
    }

    public ParamRange getPrecipIndex() {
        return precipIndex;
    }

    public void setPrecipIndex(ParamRange value) {
        precipIndex.set(value);
        for (MeltModelObserver l : listeners) {
            l.precipIndexChanged(precipIndex);
        }
    }
}
