package hms.model.basin.canopy;

import hms.model.basin.interception.CanopyParameters;

/**
 * The canopy capacity parameter of a subbasin's canopy, by the name the canopy block of a basin
 * file gives it.
 */
public enum CanopyCapacityParam {
    STORAGE_CAPACITY(CanopyParameters.STORAGE_CAPACITY);

    private final String name;

    CanopyCapacityParam(String name) {
        this.name = name;
    }

    /** The parameter's name; with noBlanks true, without its spaces. */
    public String getName(boolean noBlanks) {
        return noBlanks ? name.replace(" ", "") : name;
    }
}
