package hms.model.basin.sediment;

/**
 * Grade scale of a basin's sediment: none, four classes (clay, silt, sand, gravel), the twenty
 * classes of the AGU scale from clay to large boulders, or the user's own grades. Project files
 * hold the constant name ("Sediment Grade Scale: AGU_20").
 */
public enum ModelVersion {
    NONE("None"),
    SIMPLE_4("Simple 4"),
    AGU_20("AGU 20"),
    CUSTOM("Custom");

    private final String label;

    ModelVersion(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return label;
    }

    /** The version shown under this label, ignoring case; NONE when none is. */
    public static ModelVersion fromLabel(String label) {
        for (ModelVersion version : values()) {
            if (version.label.equalsIgnoreCase(label)) {
                return version;
            }
        }
        return NONE;
    }
}
