/*
 * Collects frames of values per subbasin key and variable type into fixed-capacity arrays, each
 * with a fill count. add reports when an array fills; drain then returns the filled prefix and
 * resets the count, so later adds reuse slots from zero.
 */
package hms.variables.hdf;

import hms.model.data.SpatialVariable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FrameBuffer {

    private Map frames = new HashMap();
    private Map counts = new HashMap();
    private int capacity = 500;

    public FrameBuffer(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Once this returns true the caller must drain before adding again, or the next add indexes
     * past the array; it also resets the variable's cumulative state after taking its values.
     */
    public boolean add(SpatialVariable var) {
        Map perSubbasin = (Map) frames.get(var.getDssType());
        if (perSubbasin == null) {
            perSubbasin = new HashMap();
            frames.put(var.getDssType(), perSubbasin);
            counts.put(var.getDssType(), new HashMap());
        }
        double[][] perVar = (double[][]) perSubbasin.get(var.getType());
        if (perVar == null) {
            perVar = new double[capacity][];
            perSubbasin.put(var.getType(), perVar);
            ((Map) counts.get(var.getDssType())).put(var.getType(), 0);
        }
        int count = (int) ((Map) counts.get(var.getDssType())).get(var.getType());
        perVar[count] = var.getValues();
        ((Map) counts.get(var.getDssType())).put(var.getType(), count + 1);
        var.resetCumulative();
        // With capacity 3 the counts before storing are 0, 1 and 2, so only the third add returns
        // true.
        return count == perVar.length - 1;
    }

    /**
     * Needs an earlier add for the same keys, since that add creates the maps read here.
     */
    public double[][] drain(SpatialVariable var) {
        double[][] perVar = (double[][]) ((Map) frames.get(var.getDssType())).get(var.getType());
        double[][] copy = Arrays.copyOf(perVar, (int) ((Map) counts.get(var.getDssType())).get(var.getType()));
        ((Map) counts.get(var.getDssType())).put(var.getType(), 0);
        return copy;
    }

    public long count(SpatialVariable var) {
        return (int) ((Map) counts.get(var.getDssType())).get(var.getType());
    }

    public int getCapacity() {
        return capacity;
    }
}
