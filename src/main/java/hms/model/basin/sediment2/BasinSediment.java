package hms.model.basin.sediment2;

import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.ModelVersion;

/**
 * A basin's sediment as its elements and tables read it: the basin's sediment settings and the
 * grading of its grade scale (the grain size classes every per-grade amount is indexed by), made
 * again when the grade scale's version changes.
 */
public class BasinSediment {

    private final SedimentSettings settings;
    private ProjectTemperatureMethod grading;

    public BasinSediment(SedimentSettings settings) {
        this.settings = settings;
    }

    public SedimentSettings getSettings() {
        return settings;
    }

    /** The grading of the basin's grade scale. */
    public synchronized ProjectTemperatureMethod getTemperatureMethod() {
        ModelVersion version = settings.getGradeScale() == null ? null : settings.getGradeScale().getVersion();
        if (grading == null || grading.getType() != version) {
            if (version == ModelVersion.AGU_20) {
                grading = new Agu20Grading();
            } else if (version == ModelVersion.SIMPLE_4) {
                grading = new Simple4Grading();
            } else if (version == ModelVersion.CUSTOM) {
                grading = new CustomGrading();
            } else {
                grading = new NoGrading();
            }
        }
        return grading;
    }
}
