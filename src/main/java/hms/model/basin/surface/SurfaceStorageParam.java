package hms.model.basin.surface;

/**
 * The simple surface parameters the surface table's calculator sets (SurfaceTableModel2), by the
 * names the surface block of a basin file gives them.
 */
public enum SurfaceStorageParam {
    INITIAL_STORAGE(SurfaceStorageParameter.INITIAL_STORAGE_PERCENT),
    STORAGE_CAPACITY(SurfaceStorageParameter.STORAGE_CAPACITY);

    private final SurfaceStorageParameter parameter;

    SurfaceStorageParam(SurfaceStorageParameter parameter) {
        this.parameter = parameter;
    }

    /** The parameter's name; with noBlanks true, without its spaces. */
    public String getName(boolean noBlanks) {
        return noBlanks ? parameter.getNoBlanksName() : parameter.getInternalName();
    }
}
