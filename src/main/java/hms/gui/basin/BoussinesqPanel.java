package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The baseflow tab of a subbasin with the nonlinear Boussinesq method (see BaseflowMethodPanel). */
@SuppressWarnings("serial")
public class BoussinesqPanel extends BaseflowMethodPanel {

    public BoussinesqPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin, "Initial Discharge", "Initial Discharge Per Area", "Threshold Flow", "Ratio to Peak",
                "Flow Length", "Conductivity", "Drainable Porosity");
    }
}
