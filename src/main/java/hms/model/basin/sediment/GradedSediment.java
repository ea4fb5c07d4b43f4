package hms.model.basin.sediment;

import hms.model.basin.sediment2.Agu20Grading;

/**
 * The graded scale of the AGU's twenty classes, clay to large boulders: the only standard scale
 * with cobble and boulder classes, so the editors show those classes' rows under it.
 */
public class GradedSediment extends DefaultBasinElement {

    public GradedSediment() {
        super(ModelVersion.AGU_20, new Agu20Grading());
    }
}
