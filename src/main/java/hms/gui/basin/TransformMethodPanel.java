package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.Category;
import hms.Messages;
import hms.gui.editor.ComputeSettingsPanel;
import hms.model.ModelContext;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.transform.KinematicWaveTransform;
import hms.model.basin.transform.UnitGraphTransform;
import java.util.Objects;

/**
 * The transform tab of a subbasin: the parameters of the component its transform method keeps
 * (the Clark unit hydrograph's time of concentration and storage coefficient; the SCS, Snyder,
 * user-specified and S-graph unit hydrographs' parameters as the basin file names them). A transform for
 * which the subbasin keeps no component has no values to edit here.
 */
@SuppressWarnings("serial")
public class TransformMethodPanel extends ParameterPanel {

    protected final Subbasin2 subbasin;
    protected final Basin basin;

    public TransformMethodPanel(Subbasin2 subbasin, Basin basin) {
        this.subbasin = subbasin;
        this.basin = basin;
        setEdited(subbasin);
        if (subbasin.getTransformComponent() instanceof ClarkTransform clark) {
            addField(Messages.getString("Global_Clark_TC"), () -> valueText(clark.getTimeOfConcentration()),
                    text -> setNumber(text, v -> clark.setTc(new HecDouble(v))));
            addField(Messages.getString("Global_Clark_StorageK"), () -> valueText(clark.getStorageCoefficient()),
                    text -> setNumber(text, v -> clark.setStorage(new HecDouble(v))));
        } else if (subbasin.getTransformComponent() instanceof TwoDModel) {
            // the 2-D diffusion wave's compute settings, edited by their own panel
            ComputeSettingsPanel settings = new ComputeSettingsPanel(subbasin, basin,
                    ModelContext.getInstance());
            addPanel(settings);
            addApply(settings::applyChanges, settings::dispose);
        } else if (subbasin.getTransformComponent() instanceof UnitGraphTransform unit
                && !(unit instanceof KinematicWaveTransform)) {
            for (String name : unit.getParameters().getNames()) {
                addField(Messages.getString(name), () -> Objects.toString(unit.getText(name), ""), text -> {
                    unit.setText(name, text);
                    return 0;
                });
            }
        }
    }

    /**
     * Adds a row for each named parameter of the kinematic wave transform (a plane's or the
     * channel's), written to the transform's parameters when it is blank or a number.
     */
    protected void addKinematicFields(String... names) {
        if (!(subbasin.getTransformComponent() instanceof KinematicWaveTransform kinematic)) {
            return;
        }
        for (String name : names) {
            addField(Messages.getString(name), () -> Objects.toString(kinematic.getText(name), ""), text -> {
                if (!text.isBlank() && setNumber(text, v -> { }) < 0) {
                    return -1;
                }
                kinematic.getParameters().setText(name, text);
                return 0;
            });
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
