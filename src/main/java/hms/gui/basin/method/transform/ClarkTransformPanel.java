package hms.gui.basin.method.transform;

import hms.Messages;
import hms.gui.basin.TransformMethodPanel;
import hms.gui.combo.BasinMethodSelectCombo;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.clark.ClarkTransform;

/**
 * The transform tab of a subbasin with the Clark or modified Clark unit hydrograph: TC, R and the
 * Clark method (specified, variable or Maricopa County), whose Parameters > Clark tab lists the subbasin.
 */
@SuppressWarnings("serial")
public class ClarkTransformPanel extends TransformMethodPanel {

    public ClarkTransformPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
        if (subbasin.getTransformComponent() instanceof ClarkTransform clark) {
            BasinMethodSelectCombo box = new BasinMethodSelectCombo();
            addChoice(Messages.getString("ElementSubbasin_ClarkMethod_L"), box, () -> clark.getClarkMethod().getLabel(),
                    label -> clark.setClarkMethod(box.getSelected()));
        }
    }
}
