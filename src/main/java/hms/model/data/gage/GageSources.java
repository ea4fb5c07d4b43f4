package hms.model.data.gage;

import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

/** The gages of the open project, found by name and kind (ModelRegistry.getSources()). */
public class GageSources {

    /** The gage of that name and kind; null when the project has none. */
    public ChangeSource find(String name, GageType type) {
        DataGage gage = ModelRegistry.findSeries(name, type);
        return gage == null ? null : new ChangeSource(gage);
    }
}
