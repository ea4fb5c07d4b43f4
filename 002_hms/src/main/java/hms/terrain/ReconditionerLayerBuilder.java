/*
 * Collects one layer's settings and creates a ReconditionerLayer.
 */
package hms.terrain;

public class ReconditionerLayerBuilder {
    
    String path;
    
    /**
     * Defaults to 0 when unset; a count of 0 or less makes the burner skip its buffer rings.
     */
    int count;
    
    float lowerBound;
    
    float upperBound;

    public ReconditionerLayerBuilder withPath(String path) {
        this.path = path;
        return this;
    }

    public ReconditionerLayerBuilder withCount(int count) {
        this.count = count;
        return this;
    }

    public ReconditionerLayerBuilder withLowerBound(float lowerBound) {
        this.lowerBound = lowerBound;
        return this;
    }

    public ReconditionerLayerBuilder withUpperBound(float upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    /**
     * Only the path is required; unset depths stay 0.0, so a layer built from a path alone leaves
     * terrain values unchanged.
     */
    public ReconditionerLayer build() {
        if (path == null) {
            throw new IllegalArgumentException(
                    "Path to build/burn features must be specified");
        }
        return new ReconditionerLayer(this);
    }
    
}
