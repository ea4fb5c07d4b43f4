package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The canopy tab of a subbasin: the parameters of its canopy method, for one plane. */
@SuppressWarnings("serial")
public abstract class CanopyMethodPanel extends ParameterPanel {

    protected final Subbasin2 subbasin;
    protected final Basin basin;
    protected final int part;

    protected CanopyMethodPanel(Subbasin2 subbasin, Basin basin, int part) {
        this.subbasin = subbasin;
        this.basin = basin;
        this.part = part;
        setEdited(subbasin);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
