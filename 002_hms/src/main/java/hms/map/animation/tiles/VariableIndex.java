/*
 * Assigns consecutive integer indices to named variables and answers which indices a name owns. A
 * count of 1 gets a single index and larger counts get a span. Ranges are kept both by name and in
 * a TreeMap sorted by first index, which addVariable uses to find the next free index. The
 * drawResults methods pass a variable's values to a ResultFrame at its first index, and log and
 * skip names they do not know.
 */
package hms.map.animation.tiles;

import hms.map.spatial.animation.frames.ResultFrame;
import hms.model.data.SpatialVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VariableIndex {
    /**
     * Variable name to its range.
     */
    private Map ranges;

    /**
     * Range to name, ordered by first index through compareTo.
     */
    private NavigableMap rangesByIndex;

    private final SingleIndexRange defaultRange;

    public VariableIndex() {
        ranges = new HashMap();
        rangesByIndex = new TreeMap();
        defaultRange = new SingleIndexRange(this, 0);
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    public void drawResults(ResultFrame results, SpatialVariable variable) {
        if (!ranges.containsKey(variable.getDssType())) {
            Logger.getLogger(
        VariableIndex.class.getName())
                    .log(Level.WARNING, "Unable to initialize drawing of spatial results for "
                            + variable.getDssType());
            return;
        }
        double[] values = variable.getValues();
        results.setValues(((IndexRange)ranges.get(variable.getDssType()))
                .first(), values, 0, values.length);
    }

    public void drawResultsAt(ResultFrame results, SpatialVariable variable, double[] values,
            int offset) {
        if (!ranges.containsKey(variable.getDssType())) {
            Logger.getLogger(
        VariableIndex.class.getName())
                    .log(Level.WARNING, "Unable to initialize drawing of spatial results for "
                            + variable.getDssType());
            return;
        }

        IndexRange range = (IndexRange)ranges.get(variable.getDssType());
        // Unlike drawResults, the length passed is the range's count rather than the array's
        // length.
        results.setValues(range.first(), values, offset, range.count());
    }

    /**
     * Counts 1, 4 and 1 give index 0, span 1 to 4, then index 5. Adding a name again gives it a
     * new range, while the old one stays in rangesByIndex and its indices are not reused.
     */
    public void addVariable(String variableName, int count) {
        // The new variable takes the next free indices after the highest one in use
        int lastValue = -1;
        if (!rangesByIndex.isEmpty()) {
            lastValue = ((IndexRange)rangesByIndex.lastKey()).last();
        }

        ++lastValue;
        AbstractIndexRange range;
        if (count == 1) {
            range = new SingleIndexRange(this, lastValue);
        }
        else {
            range = new SpanIndexRange(this, lastValue, lastValue + count - 1);
        }

        ranges.put(variableName, range);
        rangesByIndex.put(range, variableName);
    }

    /**
     * The last index of the highest range, not a count: ranges 0 and 1 to 4 give 4.
     * TreeMap.lastKey throws NoSuchElementException when nothing was added.
     */
    public int totalCount() {
        return ((IndexRange)rangesByIndex.lastKey()).last();
    }

    /**
     * An unknown name makes the lookup return null, so this method and startOf throw
     * NullPointerException.
     */
    public int countOf(String variableName) {
        return ((IndexRange)ranges.get(variableName)).count();
    }

    public int startOf(String variableName) {
        return ((IndexRange)ranges.get(variableName)).first();
    }
}
