/*
 * Holds one subbasin's temperature index parameters and notifies observers of each change. Every
 * ParamRange setter goes through change, which stores the value and then notifies. The three name
 * setters follow the same store-then-notify order in their own loops. Observers are never added
 * automatically: a caller must pass them to addListener.
 */
package hms.model.met.snow;

import hms.ParamRange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The temperature index snow parameters of one subbasin of a met model: PX temperature, base
 * temperature, melt rate ATI decay factor, wet (rain) melt rate, dry melt precipitation limit,
 * dry melt rate and its pattern, cold content ATI snow limit, cold rate table and decay factor,
 * liquid water capacity, ground melt rate and its pattern. Each change is told to the
 * {@link SnowModelObserver}s added to the model.
 */
public class SnowModel {

    /**
     * The ranges are final and updated in place by set, so a range obtained from a getter reflects
     * later setter calls. Observers are handed this same object, not the argument passed to the
     * setter.
     */
    private final ParamRange pxTemperature = new ParamRange();
    private final ParamRange baseTemperature = new ParamRange();
    private final ParamRange meltDecayFactor = new ParamRange();
    private final ParamRange rainMeltRate = new ParamRange();
    private final ParamRange dryMeltPrecipLimit = new ParamRange();
    private final ParamRange dryRate = new ParamRange();
    private final ParamRange snowLimit = new ParamRange();
    private final ParamRange coldDecayFactor = new ParamRange();
    private final ParamRange liquidWaterCapacity = new ParamRange();
    private final ParamRange groundMeltRate = new ParamRange();
    /**
     * The three names start as "" and their setters turn null into "", so the name getters never
     * return null.
     */
    private String dryRatePattern = "";
    private String coldRateTable = "";
    private String groundPattern = "";
    /**
     * Notification iterates over a snapshot of the list. A listener may add or remove listeners
     * while being notified without a ConcurrentModificationException. Such a change takes effect
     * from the next event.
     */
    private final List<SnowModelObserver> listeners = new CopyOnWriteArrayList<>();

    public SnowModel() {
    }

    /**
     * There is no duplicate check: a listener added twice hears each change twice, and one
     * removeListener call takes off only one of its entries.
     */
    public void addListener(SnowModelObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(SnowModelObserver listener) {
        listeners.remove(listener);
    }

    /**
     * The value is stored before any listener runs, so an observer that reads the model's getters
     * already sees it. There is no equality check, so setting an equal range still notifies. For
     * example, setDryRate(r) copies r into dryRate, then calls dryRateChanged(dryRate) on each
     * listener in insertion order.
     */
    private void change(ParamRange target, ParamRange value, BiConsumer<SnowModelObserver, ParamRange> event) {
        target.set(value);
        for (SnowModelObserver l : listeners) {
            event.accept(l, target);
        }
    }

    public ParamRange getPxTemperature() {
        return pxTemperature;
    }

    public void setPxTemperature(ParamRange value) {
        change(pxTemperature, value, SnowModelObserver::pxTemperatureChanged);
    }

    public ParamRange getBaseTemperature() {
        return baseTemperature;
    }

    public void setBaseTemperature(ParamRange value) {
        change(baseTemperature, value, SnowModelObserver::baseTemperatureChanged);
    }

    public ParamRange getMeltDecayFactor() {
        return meltDecayFactor;
    }

    public void setMeltDecayFactor(ParamRange value) {
        change(meltDecayFactor, value, SnowModelObserver::meltDecayFactorChanged);
    }

    public ParamRange getRainMeltRate() {
        return rainMeltRate;
    }

    public void setRainMeltRate(ParamRange value) {
        change(rainMeltRate, value, SnowModelObserver::rainMeltRateChanged);
    }

    public ParamRange getDryMeltPrecipLimit() {
        return dryMeltPrecipLimit;
    }

    public void setDryMeltPrecipLimit(ParamRange value) {
        change(dryMeltPrecipLimit, value, SnowModelObserver::dryMeltPrecipLimitChanged);
    }

    public ParamRange getDryRate() {
        return dryRate;
    }

    public void setDryRate(ParamRange value) {
        change(dryRate, value, SnowModelObserver::dryRateChanged);
    }

    public ParamRange getSnowLimit() {
        return snowLimit;
    }

    public void setSnowLimit(ParamRange value) {
        change(snowLimit, value, SnowModelObserver::snowLimitChanged);
    }

    public ParamRange getColdDecayFactor() {
        return coldDecayFactor;
    }

    public void setColdDecayFactor(ParamRange value) {
        change(coldDecayFactor, value, SnowModelObserver::coldDecayFactorChanged);
    }

    public ParamRange getLiquidWaterCapacity() {
        return liquidWaterCapacity;
    }

    public void setLiquidWaterCapacity(ParamRange value) {
        change(liquidWaterCapacity, value, SnowModelObserver::liquidWaterCapacityChanged);
    }

    public ParamRange getGroundMeltRate() {
        return groundMeltRate;
    }

    public void setGroundMeltRate(ParamRange value) {
        change(groundMeltRate, value, SnowModelObserver::groundMeltRateChanged);
    }

    public String getDryRatePattern() {
        return dryRatePattern;
    }

    /** Names the dry melt rate pattern (null: none). */
    public void setDryRatePattern(String name) {
        // For example, setDryRatePattern(null) stores "" and each listener receives "" rather than
        // null.
        dryRatePattern = name == null ? "" : name;
        for (SnowModelObserver l : listeners) {
            l.dryRatePatternChanged(dryRatePattern);
        }
    }

    public String getColdRateTable() {
        return coldRateTable;
    }

    /** Names the cold rate table (null: none). */
    public void setColdRateTable(String name) {
        // An empty name is stored and announced just like any other name.
        coldRateTable = name == null ? "" : name;
        for (SnowModelObserver l : listeners) {
            l.coldRateTableChanged(coldRateTable);
        }
    }

    public String getGroundPattern() {
        return groundPattern;
    }

    /** Names the ground melt pattern (null: none). */
    public void setGroundPattern(String name) {
        // This behaves like the other name setters: the name is stored first, then each listener
        // is told in turn.
        groundPattern = name == null ? "" : name;
        for (SnowModelObserver l : listeners) {
            l.groundPatternChanged(groundPattern);
        }
    }
}
