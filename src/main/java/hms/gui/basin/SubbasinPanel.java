package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.SnowMethod;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.surface.SurfaceMethod;

/**
 * The main tab of a subbasin in the element editor: its description, area and the methods that
 * choose its other tabs (canopy, snow, surface, loss, transform, baseflow). A method chosen here is set
 * on the subbasin when the tab applies; the editor then makes that method's tabs.
 */
@SuppressWarnings("serial")
public class SubbasinPanel extends ParameterPanel {

    public SubbasinPanel(BasinElement element, Basin basin) {
        Subbasin2 subbasin = (Subbasin2) element;
        setEdited(subbasin);
        addField("Description", subbasin::getDescription, text -> {
            subbasin.setDescription(text);
            return 0;
        });
        addField("Area", () -> subbasin.getArea().toString(), subbasin::setArea);
        addChoice("Canopy", GriddingMode.values(), subbasin::getCanopyMethod, subbasin::setCanopyMethod);
        addChoice("Snow", new SnowMethod[] {SnowMethod.NONE, SnowMethod.TEMPERATURE_INDEX}, subbasin::getSnowMethod,
                subbasin::setSnowMethod);
        addChoice("Surface", SurfaceMethod.values(), subbasin::getSurfaceMethod, subbasin::setSurfaceMethod);
        addChoice("Loss", LossMethodType.values(), subbasin::getLossRateMethod, subbasin::setLossRateMethod);
        addChoice("Transform", TransformMethod.values(), subbasin::getTransformMethod, subbasin::setTransformMethod);
        addChoice("Baseflow", BaseflowMethod.values(), subbasin::getBaseflowMethod, subbasin::setBaseflowMethod);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
