/*
 * Translates each SpatialVariableType to the dataset name used for it in the HDF results file, and
 * translates such names back. Nine types have fixed, mostly CF-style names. Any other type is
 * named by its toString, and the reverse lookup finds those by scanning the enum, so both
 * directions round-trip. The two switches must list the same pairs, because readers rebuild a
 * variable's type from the dataset name alone.
 */
package hms.variables;

import hms.model.data.SpatialVariableType;

public class VariableNames {

    /**
     * A null type makes the enum switch throw NullPointerException.
     */
    public static String toStandardName(SpatialVariableType type) {
        String name;
        switch (type) {
            case ALBEDO:
                name = "surface albedo";
                break;
            case CUM_PRECIP:
                name = "lwe_thickness_of_precipitation_amount";
                break;
            case INC_LOSS:
                name = "surface_downward_water_flux";
                break;
            case INC_PRECIP:
                name = "lwe_precipitation_rate";
                break;
            case LIQUID_WATER_CONTENT:
                name = "liquid_water_content_of_surface_snow";
                break;
            case PACK_TEMPERATURE:
                name = "temperature_in_surface_snow";
                break;
            case SNOW_DEPTH:
                name = "surface_snow_thickness";
                break;
            case SURFACE_TEMPERATURE:
                name = "surface_temperature";
                break;
            case SWE:
                name = "lwe_thickness_of_surface_snow_amount";
                break;
            // Types without a fixed name fall back to toString, which fromStandardName matches in
            // its default branch.
            default:
                name = type.toString();
        }
        return name;
    }

    /**
     * Names are matched exactly and case-sensitively, including the space in the albedo name; a
     * null name makes the string switch throw NullPointerException.
     */
    public static SpatialVariableType fromStandardName(String name) {
        SpatialVariableType type = null;
        switch (name) {
            case "surface albedo":
                type = SpatialVariableType.ALBEDO;
                break;
            case "lwe_thickness_of_precipitation_amount":
                type = SpatialVariableType.CUM_PRECIP;
                break;
            case "surface_downward_water_flux":
                type = SpatialVariableType.INC_LOSS;
                break;
            case "lwe_precipitation_rate":
                type = SpatialVariableType.INC_PRECIP;
                break;
            case "liquid_water_content_of_surface_snow":
                type = SpatialVariableType.LIQUID_WATER_CONTENT;
                break;
            case "temperature_in_surface_snow":
                type = SpatialVariableType.PACK_TEMPERATURE;
                break;
            case "surface_snow_thickness":
                type = SpatialVariableType.SNOW_DEPTH;
                break;
            case "surface_temperature":
                type = SpatialVariableType.SURFACE_TEMPERATURE;
                break;
            case "lwe_thickness_of_surface_snow_amount":
                type = SpatialVariableType.SWE;
                break;
            default:
                // Linear scan over every constant; the first one whose toString equals the name
                // wins.
                for (SpatialVariableType t : SpatialVariableType.values()) {
                    if (t.toString().equals(name)) {
                        type = t;
                        break;
                    }

                }
                // Unknown names map to UNDEFINED, so the method never returns null.
                if (type == null) {
                    type = SpatialVariableType.UNDEFINED;
                }
        }
        return type;
    }
}
