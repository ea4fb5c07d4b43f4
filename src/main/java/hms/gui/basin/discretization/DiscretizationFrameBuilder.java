package hms.gui.basin.discretization;

import hms.model.ModelCategory;
import hms.model.basin.BasinModel;

import java.util.Set;

/**
 * Opens the parameter table window of one method of a basin, with the elements chosen when it
 * was asked for (the element names the selection filter keeps).
 */
public class DiscretizationFrameBuilder {

    BasinModel proxy;
    ModelCategory category;
    Set selectedIds;

    public DiscretizationFrameBuilder setBasin(BasinModel proxy) {
        this.proxy = proxy;
        return this;
    }

    public DiscretizationFrameBuilder setMethod(ModelCategory category) {
        this.category = category;
        return this;
    }

    public DiscretizationFrameBuilder setChildFiles(Set selectedIds) {
        this.selectedIds = selectedIds;
        return this;
    }

    /** Builds the window, which shows itself. */
    public DiscretizationFrame show() {
        return new DiscretizationFrame(this);
    }
}
