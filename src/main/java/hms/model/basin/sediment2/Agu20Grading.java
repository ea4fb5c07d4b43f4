/*
 * Builds the fixed twenty-class grade scale. The no-argument constructor appends each class to the
 * inherited grades list from finest to coarsest, so index 0 is clay and index 19 is the largest
 * boulder class. The copy constructor leaves copying the other scale's grades to the base class.
 * getType tags the scale so BasinSediment can tell whether its cached grading still matches the
 * settings' version.
 */
package hms.model.basin.sediment2;

import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;

/**
 * The twenty grades of the American Geophysical Union scale, each class twice the diameter of
 * the one before it (limits in mm), from clay to large boulders.
 */
public class Agu20Grading extends ProjectTemperatureMethod {

    /**
     * Order matters because per-grade amounts are indexed by position. Each upper limit equals the
     * next class's lower limit, so the classes run from 0.002 to 2048 mm without gaps.
     */
    public Agu20Grading() {
        grades.add(new Grade("Clay", GrainType.CLAY, 0.002, 0.004));
        grades.add(new Grade("Very Fine Silt", GrainType.SILT, 0.004, 0.008));
        grades.add(new Grade("Fine Silt", GrainType.SILT, 0.008, 0.016));
        grades.add(new Grade("Medium Silt", GrainType.SILT, 0.016, 0.032));
        // This limit is 0.0625 rather than 0.064, so getDiameter for Coarse Silt gives sqrt(0.032
        // × 0.0625) ≈ 0.0447 mm.
        grades.add(new Grade("Coarse Silt", GrainType.SILT, 0.032, 0.0625));
        grades.add(new Grade("Very Fine Sand", GrainType.SAND, 0.0625, 0.125));
        grades.add(new Grade("Fine Sand", GrainType.SAND, 0.125, 0.25));
        grades.add(new Grade("Medium Sand", GrainType.SAND, 0.25, 0.5));
        grades.add(new Grade("Coarse Sand", GrainType.SAND, 0.5, 1.0));
        grades.add(new Grade("Very Coarse Sand", GrainType.SAND, 1.0, 2.0));
        grades.add(new Grade("Very Fine Gravel", GrainType.GRAVEL, 2.0, 4.0));
        grades.add(new Grade("Fine Gravel", GrainType.GRAVEL, 4.0, 8.0));
        grades.add(new Grade("Medium Gravel", GrainType.GRAVEL, 8.0, 16.0));
        grades.add(new Grade("Coarse Gravel", GrainType.GRAVEL, 16.0, 32.0));
        grades.add(new Grade("Very Coarse Gravel", GrainType.GRAVEL, 32.0, 64.0));
        grades.add(new Grade("Small Cobble", GrainType.COBBLE, 64.0, 128.0));
        grades.add(new Grade("Large Cobble", GrainType.COBBLE, 128.0, 256.0));
        grades.add(new Grade("Small Boulder", GrainType.BOULDER, 256.0, 512.0));
        grades.add(new Grade("Medium Boulder", GrainType.BOULDER, 512.0, 1024.0));
        grades.add(new Grade("Large Boulder", GrainType.BOULDER, 1024.0, 2048.0));
    }

    /**
     * The no-argument constructor is not called here, so the grades are copied once and not also
     * rebuilt.
     */
    public Agu20Grading(Agu20Grading other) {
        super(other);
    }

    /**
     * BasinSediment compares this with the settings' version and makes a new grading when they
     * differ.
     */
    @Override
    public ModelVersion getType() {
        return ModelVersion.AGU_20;
    }
}
