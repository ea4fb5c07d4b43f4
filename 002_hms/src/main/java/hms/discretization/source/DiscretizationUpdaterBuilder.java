/*
 * Collects the basin name, sub-basin filter, requested map and cached map for
 * DiscretizationUpdater. build does no validation, and the updater's constructor iterates the
 * requested map immediately, so discretizations must be set before build.
 */
package hms.discretization.source;

import java.util.Map;
import java.util.Set;

public class DiscretizationUpdaterBuilder {
    String basinName;
    Set subbasinFilter;
    Map discretizations;
    Map cachedDiscretizations;

    public DiscretizationUpdaterBuilder withBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public DiscretizationUpdaterBuilder withSubbasinFilter(Set subbasinFilter) {
        this.subbasinFilter = subbasinFilter;
        return this;
    }

    public DiscretizationUpdaterBuilder withDiscretizations(Map discretizations) {
        this.discretizations = discretizations;
        return this;
    }

    public DiscretizationUpdaterBuilder withCachedDiscretizations(Map cachedDiscretizations) {
        this.cachedDiscretizations = cachedDiscretizations;
        return this;
    }

    public DiscretizationUpdater build() {
        return new DiscretizationUpdater(this);
    }
}
