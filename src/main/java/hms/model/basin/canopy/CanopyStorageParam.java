package hms.model.basin.canopy;

import hms.model.basin.interception.CanopyParameters;

/**
 * The canopy storage parameter of a subbasin's canopy, by the name the canopy block of a basin
 * file gives it.
 */
public enum CanopyStorageParam {
    INITIAL_STORAGE(CanopyParameters.INITIAL_STORAGE);

    private final String name;

    CanopyStorageParam(String name) {
        this.name = name;
    }

    /** The parameter's name; with noBlanks true, without its spaces. */
    public String getName(boolean noBlanks) {
        return noBlanks ? name.replace(" ", "") : name;
    }
}
