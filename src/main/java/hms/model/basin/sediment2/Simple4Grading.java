/*
 * Sets up a fixed grading of four grades, one per grain type, whose diameter limits (mm) run end
 * to end from 0.002 to 64.
 */
package hms.model.basin.sediment2;

import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;

/** Four grades, one per grain type from clay to gravel (limits in mm). */
public class Simple4Grading extends ProjectTemperatureMethod {

    public Simple4Grading() {
        // Each upper limit is the next grade's lower limit, so the grades leave no gaps; they are
        // added finest first, so index 0 is clay.
        grades.add(new Grade("Clay", GrainType.CLAY, 0.002, 0.004));
        grades.add(new Grade("Silt", GrainType.SILT, 0.004, 0.0625));
        grades.add(new Grade("Sand", GrainType.SAND, 0.0625, 2.0));
        grades.add(new Grade("Gravel", GrainType.GRAVEL, 2.0, 64.0));
    }

    public Simple4Grading(Simple4Grading other) {
        super(other);
    }

    @Override
    public ModelVersion getType() {
        return ModelVersion.SIMPLE_4;
    }
}
