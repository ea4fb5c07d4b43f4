package hms.gui.met.table;

import hms.gui.diameter.DiscretizationItem;
import hms.model.data.ModelRegistry;
import hms.model.met.snow.DryMeltRateMethod;
import hms.model.met.snow.GroundMeltMethod;
import hms.model.met.snow.WetMeltRateMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The temperature index snow parameters of one subbasin of a met model, as the snow parameter
 * table shows them: every value is kept as the text the table shows. A met element's snow data is
 * one of these; the table edits a copy of it (see {@link #copy()}) and {@link #commit()} writes
 * the copy's values back to the element's data.
 */
public class SubbasinRow implements DiscretizationItem {

    static final Logger logger = Logger.getLogger(SubbasinRow.class.getName());

    /** The element's data this row was copied from, or null for the element's data itself. */
    private final SubbasinRow source;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /**
     * The snow data of the named subbasin, all values empty. Its table and pattern names follow
     * the paired data they name when that is renamed or removed.
     */
    public SubbasinRow(String subbasinName) {
        source = null;
        values.put("subbasinName", subbasinName);
        new SubbasinDataListener(this, ModelRegistry.getPairedDataManager());
    }

    /** A row for the table, with the values of the given data. */
    protected SubbasinRow(SubbasinRow source) {
        this.source = source;
        values.putAll(source.values);
    }

    /** A row of the table for this data. */
    public SubbasinRow copy() {
        return new SubbasinRow(this);
    }

    protected String get(String key) {
        return values.getOrDefault(key, "");
    }

    /** The values of the row by their keys (subbasinName, pxTemperature ...), in the order set. */
    public Map<String, String> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /** Sets the value of a key (one getValues gives), telling the listeners. */
    public void set(String key, String value) {
        String oldValue = get(key);
        values.put(key, value);
        changes.firePropertyChange(key, oldValue, value);
    }

    static boolean isNumber(String text) {
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public String getName() {
        return getSubbasinName();
    }

    /** Writes the values of this row back to the data it was copied from. */
    @Override
    public void commit() {
        if (source != null) {
            values.forEach(source::set);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public String getSubbasinName() {
        return get("subbasinName");
    }

    public void setSubbasinName(String value) {
        set("subbasinName", value);
    }

    public String getLapseRate() {
        return get("lapseRate");
    }

    public void setLapseRate(String value) {
        set("lapseRate", value);
    }

    public boolean isLapseRateValid() {
        return isNumber(getLapseRate());
    }

    public String getPrecipIndex() {
        return get("precipIndex");
    }

    public void setPrecipIndex(String value) {
        set("precipIndex", value);
    }

    public boolean isPrecipIndexValid() {
        return isNumber(getPrecipIndex());
    }

    public String getPxTemperature() {
        return get("pxTemperature");
    }

    public void setPxTemperature(String value) {
        set("pxTemperature", value);
    }

    public boolean isPxTemperatureValid() {
        return isNumber(getPxTemperature());
    }

    public String getBaseTemperature() {
        return get("baseTemperature");
    }

    public void setBaseTemperature(String value) {
        set("baseTemperature", value);
    }

    public boolean isBaseTemperatureValid() {
        return isNumber(getBaseTemperature());
    }

    public String getMeltDecayFactor() {
        return get("meltDecayFactor");
    }

    public void setMeltDecayFactor(String value) {
        set("meltDecayFactor", value);
    }

    public boolean isMeltDecayFactorValid() {
        return isNumber(getMeltDecayFactor());
    }

    public String getWetMeltMethod() {
        return get("wetMeltMethod");
    }

    public void setWetMeltMethod(String value) {
        set("wetMeltMethod", value);
    }

    public boolean isWetMeltMethodValid() {
        return WetMeltRateMethod.fromDisplayString(getWetMeltMethod()) != WetMeltRateMethod.UNDEFINED;
    }

    public String getRainMeltRate() {
        return get("rainMeltRate");
    }

    public void setRainMeltRate(String value) {
        set("rainMeltRate", value);
    }

    /** Needed only for a fixed wet melt rate. */
    public boolean isRainMeltRateValid() {
        return WetMeltRateMethod.fromDisplayString(getWetMeltMethod()) != WetMeltRateMethod.FIXED_VALUE
                || isNumber(getRainMeltRate());
    }

    public String getWetRatePattern() {
        return get("wetRatePattern");
    }

    public void setWetRatePattern(String value) {
        set("wetRatePattern", value);
    }

    /** Needed only for an annual pattern wet melt rate. */
    public boolean isWetRatePatternValid() {
        return WetMeltRateMethod.fromDisplayString(getWetMeltMethod()) != WetMeltRateMethod.ANNUAL_PATTERN
                || !getWetRatePattern().isEmpty();
    }

    public String getDryMeltPrecipLimit() {
        return get("dryMeltPrecipLimit");
    }

    public void setDryMeltPrecipLimit(String value) {
        set("dryMeltPrecipLimit", value);
    }

    public boolean isDryMeltPrecipLimitValid() {
        return isNumber(getDryMeltPrecipLimit());
    }

    public String getDryMeltMethod() {
        return get("dryMeltMethod");
    }

    public void setDryMeltMethod(String value) {
        set("dryMeltMethod", value);
    }

    public boolean isDryMeltMethodValid() {
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) != DryMeltRateMethod.UNDEFINED;
    }

    public String getMeltRateTable() {
        return get("meltRateTable");
    }

    public void setMeltRateTable(String value) {
        set("meltRateTable", value);
    }

    /** Needed only for a dry melt rate by ATI function. */
    public boolean isMeltRateTableValid() {
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) != DryMeltRateMethod.ATI_FUNCTION
                || !getMeltRateTable().isEmpty();
    }

    public String getDryRatePattern() {
        return get("dryRatePattern");
    }

    public void setDryRatePattern(String value) {
        set("dryRatePattern", value);
    }

    /** Needed only for an annual pattern dry melt rate. */
    public boolean isDryRatePatternValid() {
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) != DryMeltRateMethod.ANNUAL_PATTERN
                || !getDryRatePattern().isEmpty();
    }

    public String getDryRate() {
        return get("dryRate");
    }

    public void setDryRate(String value) {
        set("dryRate", value);
    }

    /** Needed only for a fixed dry melt rate. */
    public boolean isDryRateValid() {
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) != DryMeltRateMethod.FIXED_VALUE
                || isNumber(getDryRate());
    }

    public String getSnowLimit() {
        return get("snowLimit");
    }

    public void setSnowLimit(String value) {
        set("snowLimit", value);
    }

    public boolean isSnowLimitValid() {
        return isNumber(getSnowLimit());
    }

    public String getColdRateTable() {
        return get("coldRateTable");
    }

    public void setColdRateTable(String value) {
        set("coldRateTable", value);
    }

    public boolean isColdRateTableValid() {
        return !getColdRateTable().isEmpty();
    }

    public String getColdDecayFactor() {
        return get("coldDecayFactor");
    }

    public void setColdDecayFactor(String value) {
        set("coldDecayFactor", value);
    }

    public boolean isColdDecayFactorValid() {
        return isNumber(getColdDecayFactor());
    }

    public String getLiquidWaterCapacity() {
        return get("liquidWaterCapacity");
    }

    public void setLiquidWaterCapacity(String value) {
        set("liquidWaterCapacity", value);
    }

    public boolean isLiquidWaterCapacityValid() {
        return isNumber(getLiquidWaterCapacity());
    }

    public String getGroundMeltMethod() {
        return get("groundMeltMethod");
    }

    public void setGroundMeltMethod(String value) {
        set("groundMeltMethod", value);
    }

    public boolean isGroundMeltMethodValid() {
        return GroundMeltMethod.fromDisplayString(getGroundMeltMethod()) != GroundMeltMethod.UNDEFINED;
    }

    public String getGroundMeltRate() {
        return get("groundMeltRate");
    }

    public void setGroundMeltRate(String value) {
        set("groundMeltRate", value);
    }

    /** Needed only for a fixed ground melt rate. */
    public boolean isGroundMeltRateValid() {
        return GroundMeltMethod.fromDisplayString(getGroundMeltMethod()) != GroundMeltMethod.FIXED_VALUE
                || isNumber(getGroundMeltRate());
    }

    public String getGroundPattern() {
        return get("groundPattern");
    }

    public void setGroundPattern(String value) {
        set("groundPattern", value);
    }

    /** Needed only for an annual pattern ground melt. */
    public boolean isGroundPatternValid() {
        return GroundMeltMethod.fromDisplayString(getGroundMeltMethod()) != GroundMeltMethod.ANNUAL_PATTERN
                || !getGroundPattern().isEmpty();
    }
}
