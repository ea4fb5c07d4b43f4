package hms.gui.basin;

import hms.Category;
import hms.Messages;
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
        addField(Messages.getString("Element_Description_L"), subbasin::getDescription, text -> {
            subbasin.setDescription(text);
            return 0;
        });
        addField(Messages.getString("ElementSubbasin_Area_L"), () -> subbasin.getArea().toString(), subbasin::setArea);
        addChoice(Messages.getString("ElementSubbasin_CanopyMethod_L"), GriddingMode.values(), subbasin::getCanopyMethod, subbasin::setCanopyMethod);
        addChoice(Messages.getString("ElementSubbasin_SnowMethod_L"), new SnowMethod[] {SnowMethod.NONE, SnowMethod.TEMPERATURE_INDEX}, subbasin::getSnowMethod,
                subbasin::setSnowMethod);
        addChoice(Messages.getString("ElementSubbasin_SurfaceMethod_L"), SurfaceMethod.values(), subbasin::getSurfaceMethod, subbasin::setSurfaceMethod);
        addChoice(Messages.getString("ElementSubbasin_LossMethod_L"), LossMethodType.values(), subbasin::getLossRateMethod, subbasin::setLossRateMethod);
        addChoice(Messages.getString("ElementSubbasin_TransformMethod_L"), TransformMethod.values(), subbasin::getTransformMethod, subbasin::setTransformMethod);
        addChoice(Messages.getString("ElementSubbasin_BaseflowMethod_L"), BaseflowMethod.values(), subbasin::getBaseflowMethod, subbasin::setBaseflowMethod);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
