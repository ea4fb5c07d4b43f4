/*
 * Immutable settings for one layer of features to burn: the feature file path, a step count and
 * two depth bounds. ElevationReconditioner passes count as the burner's buffer steps, the lower
 * bound as the total depth spread over the buffer rings, and the upper bound as the extra depth
 * added inside the features.
 */
package hms.terrain;

import java.util.logging.Logger;

public class ReconditionerLayer {
    
    private final static Logger log = Logger.getLogger(
            ReconditionerLayer.class.getName());

    private final String path;
    
    private final int count;
    
    private final float lowerBound;
    
    private final float upperBound;

    ReconditionerLayer(ReconditionerLayerBuilder builder) {
        this.path = builder.path;
        this.count = builder.count;
        this.lowerBound = builder.lowerBound;
        this.upperBound = builder.upperBound;
    }
    
    public static ReconditionerLayerBuilder builder() {
        return new ReconditionerLayerBuilder();
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public float getUpperBound() {
        return upperBound;
    }

    public float getLowerBound() {
        return lowerBound;
    }
    
}
