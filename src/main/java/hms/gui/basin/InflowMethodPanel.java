package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The inflow tab of a source: the values of its inflow method. */
@SuppressWarnings("serial")
public abstract class InflowMethodPanel extends ParameterPanel {

    protected final Source source;
    protected final Basin basin;

    protected InflowMethodPanel(Source source, Basin basin) {
        this.source = source;
        this.basin = basin;
        setEdited(source);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
