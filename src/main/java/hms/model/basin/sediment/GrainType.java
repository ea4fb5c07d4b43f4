package hms.model.basin.sediment;

/**
 * Sediment grain class, from the finest to the coarsest. UNSPECIFIED comes last, so the
 * per-grain arrays that leave it out are sized one smaller than values() and indexed by ordinal.
 * The name written in project files is the one toString gives ("Clay", "Silt" ...); readers
 * take it back ignoring case and blanks, or the constant name.
 */
public enum GrainType {
    CLAY("Clay"),
    SILT("Silt"),
    SAND("Sand"),
    GRAVEL("Gravel"),
    COBBLE("Cobble"),
    BOULDER("Boulder"),
    UNSPECIFIED("Unspecified");

    private final String internalName;

    GrainType(String internalName) {
        this.internalName = internalName;
    }

    public String getName() {
        return internalName;
    }

    public String getLabel() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * The grain whose name or constant name matches, ignoring case and blanks; UNSPECIFIED when
     * none does.
     */
    public static GrainType fromName(String name) {
        if (name != null) {
            String s = name.replace(" ", "").trim();
            for (GrainType grain : values()) {
                if (grain.internalName.equalsIgnoreCase(s) || grain.name().equalsIgnoreCase(s)) {
                    return grain;
                }
            }
        }
        return UNSPECIFIED;
    }

    public static GrainType fromString(String name) {
        return fromName(name);
    }

    public static GrainType forName(String name) {
        return fromName(name);
    }
}
