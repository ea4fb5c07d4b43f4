package hms.terrain.data;

import app.reach.Environment;
import app.reach.Measure;

import java.util.Arrays;

/**
 * The characteristics computed for one reach from the terrain (length, slope, relief and
 * sinuosity of its statistics record), looked up by the measure's name.
 */
public class ReachData {

    private final Environment reach;

    public ReachData(Environment reach) {
        this.reach = reach;
    }

    /** The named characteristic; null when the reach has none of that name. */
    public Characteristic get(String name) {
        for (Measure measure : Arrays.<Measure>asList(reach.getLength(), reach.getSlope(), reach.getRelief(),
                reach.getSinuosity())) {
            if (measure != null && measure.getName().equals(name)) {
                return new Characteristic(measure);
            }
        }
        return null;
    }
}
