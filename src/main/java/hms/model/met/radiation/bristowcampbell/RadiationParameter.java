package hms.model.met.radiation.bristowcampbell;

import hms.model.MethodCategory;
import hms.model.NamedElement;

/**
 * The parameters of the Bristow-Campbell method, by the keys the met file writes: the clear-sky
 * transmittance, the exponent of the temperature range and the average daily temperature range
 * of a month.
 */
public enum RadiationParameter implements NamedElement {
    TRANSMITTANCE("Clear Sky Transmittance"),
    TEMP_EXPONENT("Temperature-Range Exponent"),
    TEMP_RANGE("Average Daily Temperature Range");

    private final String internalName;

    RadiationParameter(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return ordinal();
    }

    @Override
    public String getDisplayName(boolean prefixed) {
        return (prefixed ? getCategory().getDisplayName() + " - " : "") + internalName;
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.SHORTWAVE_RADIATION;
    }

    @Override
    public String toString() {
        return internalName;
    }
}
