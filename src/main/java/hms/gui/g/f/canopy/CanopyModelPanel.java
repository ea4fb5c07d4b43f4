package hms.gui.g.f.canopy;

import app.canopy.panel.BasinCanopyPanel;
import hms.gui.basin.CanopyMethodPanel;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;

/**
 * The canopy tab of a subbasin, for one plane: the simple canopy has the basin canopy panel of the
 * plane; the dynamic and gridded simple canopies list the canopy's parameters (among them its
 * grids, crop coefficient and uptake method).
 */
@SuppressWarnings("serial")
public class CanopyModelPanel extends CanopyMethodPanel {

    public CanopyModelPanel(Subbasin2 subbasin, Basin basin, int part) {
        super(subbasin, basin, part);
        GriddingMode method = subbasin.getCanopyMethod();
        if ((part == 1 ? subbasin.getFirstCanopy() : subbasin.getSecondCanopy()) != null) {
            BasinCanopyPanel canopy = new BasinCanopyPanel(subbasin, basin, part);
            addPanel(canopy);
            addApply(canopy::commit, canopy::cleanup);
        } else if (method != GriddingMode.SIMPLE && (part == 1 ? subbasin.setCanopyMethod(method)
                : subbasin.setSecondCanopyMethod(method)) instanceof CanopyParameters parameters) {
            // the same method hands back the plane's own canopy component
            for (String name : parameters.getNames()) {
                addField(name, () -> parameters.getText(name), text -> {
                    parameters.setText(name, text);
                    return 0;
                });
            }
        }
    }
}
