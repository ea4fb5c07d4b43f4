/*
 * Collects a basin model, a computation method and an optional subbasin set through chained
 * setters. It then passes them to the inherited builder setters and constructs a
 * DiscretizationFrame from the builder itself.
 */
package hms.gui.basin.discretization;

import hms.model.ModelCategory;
import hms.model.basin.BasinModel;

import java.util.Set;

/**
 * The builder used to create {@link DiscretizationFrame} instances.
 */
public class BasinManagerProxyBuilder extends DiscretizationFrameBuilder {

    BasinModel basinManager;

    ModelCategory computationMethod;

    Set subbasins;

    public BasinManagerProxyBuilder setBasinManager(BasinModel basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public BasinManagerProxyBuilder setComputationMethod(ModelCategory computationMethod) {
        this.computationMethod = computationMethod;
        return this;
    }

    public BasinManagerProxyBuilder setSubbasins(Set subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    /**
     * Basin and method are required and are checked first, so a missing one throws
     * IllegalStateException before any inherited setter runs; a null subbasin set is passed
     * through without a check.
     */
    public DiscretizationFrame build() {
        if (basinManager == null) {
            throw new IllegalStateException("BasinManagerProxy must be provided");
        }
        if (computationMethod == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }
        setBasin(basinManager).setMethod(computationMethod).setChildFiles(subbasins);
        return new DiscretizationFrame(this);
    }
}
