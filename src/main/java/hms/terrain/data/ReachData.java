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

    /**
     * The named characteristic, or the one whose name the given name begins with (a field shown by
     * its key names its characteristic's key with its unit's after it: "ReachLengthKm"); null when
     * the reach has none.
     */
    public Characteristic get(String name) {
        for (Measure measure : Arrays.<Measure>asList(reach.getLength(), reach.getSlope(), reach.getRelief(),
                reach.getSinuosity())) {
            if (measure != null && name.startsWith(measure.getName())) {
                return new Characteristic(measure);
            }
        }
        return null;
    }
}
