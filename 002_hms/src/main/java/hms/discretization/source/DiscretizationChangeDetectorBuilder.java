/*
 * Collects the cached and current maps for DiscretizationChangeDetector. build throws
 * IllegalStateException if either map is missing, so isUnchanged can call methods on both without
 * null checks.
 */
package hms.discretization.source;

import java.util.Map;

public class DiscretizationChangeDetectorBuilder {
    Map cached;
    Map current;

    public DiscretizationChangeDetectorBuilder withCached(Map cachedDiscretizations) {
        cached = cachedDiscretizations;
        return this;
    }

    public DiscretizationChangeDetectorBuilder withCurrent(Map currentDiscretizations) {
        current = currentDiscretizations;
        return this;
    }

    public DiscretizationChangeDetector build() {
        if (cached == null) {
            throw new IllegalStateException("Cached discretization must be provided");
        }
        if (current == null) {
            throw new IllegalStateException("Current discretization must be provided");
        }
        return new DiscretizationChangeDetector(this);
    }
}
