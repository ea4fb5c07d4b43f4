package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowParameters;

/**
 * The baseflow tab of a subbasin: the parameters of its baseflow method (those the method computes
 * with, given by each method's tab) as its block of the basin
 * file names them; a value typed here is set on the subbasin's baseflow component, which computes
 * the baseflow of the next run from it.
 */
@SuppressWarnings("serial")
public abstract class BaseflowMethodPanel extends ParameterPanel {

    protected final Subbasin2 subbasin;
    protected final Basin basin;

    /** The rows of the method's parameters, by the names its block of the basin file gives them. */
    protected BaseflowMethodPanel(Subbasin2 subbasin, Basin basin, String... names) {
        this.subbasin = subbasin;
        this.basin = basin;
        setEdited(subbasin);
        BaseflowParameters baseflow = subbasin.getBaseflowParameters();
        if (baseflow != null) {
            for (String name : names) {
                addField(Messages.getString(name), () -> baseflow.getText(name), text -> baseflow.setText(name, text));
            }
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
