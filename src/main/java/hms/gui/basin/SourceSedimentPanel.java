/*
 * Holds the source and basin for subclasses that add the sediment method's rows, and marks the
 * source as the edited element before any subclass row exists.
 */
package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The sediment tab of a source: its sediment method. */
@SuppressWarnings("serial")
public abstract class SourceSedimentPanel extends ParameterPanel {

    protected final Source source;
    protected final Basin basin;

    protected SourceSedimentPanel(Source source, Basin basin) {
        this.source = source;
        this.basin = basin;
        setEdited(source);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
