/*
 * The precipitation methods a met model can use, each with an internal name that toString returns
 * and that fromName matches (ignoring case). createParameter asks the method's own class for a copy
 * of one of its parameters.
 */
package hms.model.met.frequency;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.Parameter2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;

public enum PrecipMethod implements MetMethod, ComponentType {
    FREQ_HYPOTHETICAL("Frequency Storm"),
    GRIDDED_PRECIP("Gridded Precipitation"),
    HMR_52("HMR 52 Storm"),
    HYPOTHETICAL_STORM("Hypothetical Storm"),
    INTERPOLATED("Gage Interpolation"),
    METSIM_PRECIP("MetSim Precipitation"),
    SCS_STORM("SCS Storm"),
    SPECIFIED_AVERAGE("Specified Average"),
    STANDARD_PROJECT("Standard Project Storm"),
    WEIGHTED_GAGES("Weighted Gages"),
    NONE_PRECIP("None");

    private final String internalName;

    PrecipMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The method whose internal name matches, ignoring case; NONE_PRECIP when none does. */
    public static PrecipMethod fromName(String name) {
        for (PrecipMethod m : values()) {
            if (m.internalName.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return NONE_PRECIP;
    }

    public String getDisplayName() {
        return Messages.getString("PrecipMethod_" + name());
    }

    public MethodCategory getCategory() {
        return MethodCategory.PRECIP;
    }

    /** A new method object of the given method for the met model; null for a method without one here. */
    public static Object createMethod(PrecipMethod method, MetModel model) {
        switch (method) {
            case GRIDDED_PRECIP:
                return new GriddedPrecipitation(model);
            case FREQ_HYPOTHETICAL:
                return new FrequencyHypotheticalMethod(model);
            case HYPOTHETICAL_STORM:
                return new HypotheticalStorm(model);
            case SCS_STORM:
                return new StormSource(model);
            case HMR_52:
                return new Hmr52Storm(model);
            case STANDARD_PROJECT:
                return new StandardProjectStorm(model);
            case METSIM_PRECIP:
                return new MetSimPrecipMethod(model);
            case NONE_PRECIP:
                return new NonePrecipModel(model);
            case INTERPOLATED:
                return new InterpolatedPrecipController(model);
            case WEIGHTED_GAGES:
            case SPECIFIED_AVERAGE:
                return new GagePrecipMethod(model, method);
            default:
                return null;
        }
    }

    /** A copy of the named parameter of the given method, sized or indexed by row. */
    public static Parameter2<?> createParameter(PrecipMethod method, String name, int row) {
        switch (method) {
            case METSIM_PRECIP:
                return MetSimPrecipMethod.createParameter(name, row);
            case HYPOTHETICAL_STORM:
                return HypotheticalStorm.createParam(name, row);
            case GRIDDED_PRECIP:
                return GriddedPrecipitation.findParameter(name, row);
            default:
                throw new IllegalArgumentException(name + " is not a valid " + method + " parameter");
        }
    }
}
