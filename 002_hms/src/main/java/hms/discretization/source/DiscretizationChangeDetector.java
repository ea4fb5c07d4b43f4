/*
 * Reports whether a cached map of per-sub-basin discretizations still matches the current one, and
 * whether each discretization file still holds its sub-basin. isUnchanged compares the whole maps
 * first, then walks each sub-basin. For every discretization whose type is not NONE, it asks a
 * SubbasinFileQuery, chosen from the file path, to confirm the sub-basin is still present.
 */
package hms.discretization.source;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;

/**
 * Checks if a discretization has changed between two states.
 */
public class DiscretizationChangeDetector {

    private final Map cached;
    private final Map current;

    DiscretizationChangeDetector(DiscretizationChangeDetectorBuilder builder) {
        cached = builder.cached;
        current = builder.current;
    }

    public static DiscretizationChangeDetectorBuilder builder() {
        return new DiscretizationChangeDetectorBuilder();
    }

    public boolean isUnchanged() {
        // Any added, removed or differing entry returns false before any file is read.
        if (!current.equals(cached)) {
            return false;
        }
        for (String subbasinName : (Set<String>) current.keySet()) {
            var cachedDiscretization = (Discretization) cached.get(subbasinName);
            var currentDiscretization = (Discretization) current.get(subbasinName);
            if (!Objects.equals(cachedDiscretization, currentDiscretization)) {
                return false;
            }
            // A NONE discretization has no file to check; for other types, a file that no longer
            // names the sub-basin makes the result false.
            if (!cachedDiscretization.getType().equals(DiscretizationType.NONE)) {
                var query = SubbasinFileQuery.builder()
                    .withPath(currentDiscretization.getPath())
                    .withSubbasin(subbasinName)
                    .build();
                if (!query.matches()) {
                    return false;
                }
            }
        }
        return true;
    }
}
