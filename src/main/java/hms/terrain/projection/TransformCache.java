package hms.terrain.projection;

import java.util.HashMap;
import java.util.Map;

import hms.core.spatial.CoordinateTransformer;

/**
 * Keeps one CoordinateTransformer per pair of coordinate systems (WKT), so repeated transforms
 * between the same systems reuse it. clear closes and forgets them all.
 */
public class TransformCache {

    private final Map<String, CoordinateTransformer> transformers = new HashMap<>();

    /** The transformer from source to target, made on first use. */
    public synchronized CoordinateTransformer getTransform(String source, String target) {
        return transformers.computeIfAbsent(source + "\n->\n" + target,
                key -> CoordinateTransformer.builder().source(source).target(target).build());
    }

    public synchronized void clear() {
        transformers.values().forEach(CoordinateTransformer::close);
        transformers.clear();
    }
}
