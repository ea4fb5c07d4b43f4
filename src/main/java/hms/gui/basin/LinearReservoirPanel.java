/*
 * Builds a subbasin's linear reservoir baseflow tab by giving the base panel a fixed list of
 * parameter names.
 */
package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The baseflow tab of a subbasin with the linear reservoir method (see BaseflowMethodPanel). */
@SuppressWarnings("serial")
public class LinearReservoirPanel extends BaseflowMethodPanel {

    public LinearReservoirPanel(Subbasin2 subbasin, Basin basin) {
        // The list gives initial type and layer count, then the values of up to three groundwater
        // layers; only GW 1 and GW 2 carry a fraction entry.
        super(subbasin, basin, "Initial Type", "Number Layers", "GW 1 Initial", "GW 1 Initial Per Area",
                "GW 1 Coefficient", "GW 1 Reservoirs", "GW 1 Fraction", "GW 2 Initial", "GW 2 Initial Per Area",
                "GW 2 Coefficient", "GW 2 Reservoirs", "GW 2 Fraction", "GW 3 Initial", "GW 3 Initial Per Area",
                "GW 3 Coefficient", "GW 3 Reservoirs");
    }
}
