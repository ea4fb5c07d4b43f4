package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Sediment parameters given as one ratio per grain type (clay, silt, sand, gravel, cobble,
 * boulder), as the classifier's ratio panel edits them. Panels hear of changes through a
 * {@link SedimentRatioModelListener}.
 */
public interface SedimentRatioModel {

    ParamRange getRatio(GrainType type);

    void setRatio(GrainType type, String text);

    void addListener(SedimentRatioModelListener listener);

    void removeListener(SedimentRatioModelListener listener);
}
