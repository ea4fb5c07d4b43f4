package hms.model.basin.surface;

/**
 * The simple surface parameter the surface table's calculator sets, by the name the surface block
 * of a basin file gives it.
 */
public enum SurfaceParameter {
    INITIAL_STORAGE(SurfaceStorageParameter.INITIAL_STORAGE_PERCENT.getInternalName());

    private final String key;

    SurfaceParameter(String key) {
        this.key = key;
    }

    /** The parameter's key; with noBlanks true, without its spaces. */
    public String getKey(boolean noBlanks) {
        return noBlanks ? key.replace(" ", "") : key;
    }
}
