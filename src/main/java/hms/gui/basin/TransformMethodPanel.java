package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.clark.ClarkTransform;

/**
 * The transform tab of a subbasin: the parameters of the component its transform method keeps
 * (the Clark unit hydrograph's time of concentration and storage coefficient). A transform for
 * which the subbasin keeps no component has no values to edit here.
 */
@SuppressWarnings("serial")
public abstract class TransformMethodPanel extends ParameterPanel {

    protected final Subbasin2 subbasin;
    protected final Basin basin;

    protected TransformMethodPanel(Subbasin2 subbasin, Basin basin) {
        this.subbasin = subbasin;
        this.basin = basin;
        setEdited(subbasin);
        if (subbasin.getTransformComponent() instanceof ClarkTransform clark) {
            addField("Time of Concentration", () -> valueText(clark.getTimeOfConcentration()),
                    text -> setNumber(text, v -> clark.setTc(new HecDouble(v))));
            addField("Storage Coefficient", () -> valueText(clark.getStorageCoefficient()),
                    text -> setNumber(text, v -> clark.setStorage(new HecDouble(v))));
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
