package hms.gui.basin;

import hms.model.ComponentType;
import hms.model.basin.BasinModel;

import java.util.Set;

/**
 * Opens the basin table window ({@link BasinFrame}) of one method of a basin, for the elements
 * chosen when it was asked for (the summary config: the element names kept at first).
 */
public class BasinFrameBuilder {

    BasinModel basinOwner;
    ComponentType context;
    Set summaryConfig;

    public BasinFrameBuilder setBasin(BasinModel basinOwner) {
        this.basinOwner = basinOwner;
        return this;
    }

    public BasinFrameBuilder setContext(ComponentType context) {
        this.context = context;
        return this;
    }

    public BasinFrameBuilder setSummaryConfig(Set summaryConfig) {
        this.summaryConfig = summaryConfig;
        return this;
    }

    /** Whether the window has a table for the method. */
    public static boolean hasTable(Object method) {
        return currentRecord.hasTable(method);
    }

    /** Builds the window, which shows itself. */
    public BasinFrame show() {
        return new BasinFrame(this);
    }
}
