package hms.model.basin.hydraulics;

/**
 * Kind of a reservoir's hydraulic structure: outlets, spillways, dam tops, pumps, dam seepage,
 * dam breaks and additional releases. The name written in project files is the one toString
 * gives; fromName takes it back, fromLabel the text shown in the editors.
 */
public enum StructureType {
    ORIFICE("Orifice"),
    CULVERT("Culvert"),
    GATED_ORIFICE("Gated Orifice"),
    GENERAL_OUTLET("General Outlet"),
    OUTLET_TOWER("Outlet Tower"),
    BROAD_CRESTED_SPILLWAY("Broad-Crested Spillway"),
    OGEE_SPILLWAY("Ogee Spillway"),
    RATING_CURVE_SPILLWAY("Rating Curve Spillway"),
    LEVEL_DAM_TOP("Level Dam Top"),
    NON_LEVEL_DAM_TOP("Non-Level Dam Top"),
    HEAD_DISCHARGE_PUMP("Head-Discharge Pump"),
    UNDEFINED_PUMP("Undefined Pump"),
    TABULAR_DAM_SEEPAGE("Tabular Seepage"),
    UNDEFINED_DAM_SEEPAGE("Undefined Seepage"),
    OVERTOP_BREACH("Overtop Breach"),
    PIPING_BREACH("Piping Breach"),
    GAGE_RELEASE("Gage Release");

    private final String internalName;

    StructureType(String internalName) {
        this.internalName = internalName;
    }

    public String getLabel() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The type whose name or constant name matches, ignoring case; null when none does. */
    public static StructureType fromName(String name) {
        for (StructureType type : values()) {
            if (type.internalName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static StructureType fromString(String name) {
        return fromName(name);
    }

    public static StructureType fromLabel(String label) {
        return fromName(label);
    }
}
