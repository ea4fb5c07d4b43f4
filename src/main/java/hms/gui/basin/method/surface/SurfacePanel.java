package hms.gui.basin.method.surface;

import hms.Category;
import hms.gui.basin.ParameterPanel;
import hms.gui.infiltration.InfiltrationPanel;
import hms.gui.infiltration.SurfaceChooserInfiltrationPanel;
import hms.gui.infiltration.SurfaceInfiltrationPanel;
import hms.gui.infiltration.SurfaceMethodPanel;
import hms.gui.infiltration.UniformSurfacePanel;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.surface.UniformModel;

/**
 * The surface tab of a subbasin, for one plane: the simple surface (the surface method panel) and
 * the gridded simple surface (the uniform surface panel), the dynamic surface (with its
 * infiltration limit) and the gridded dynamic surface of the first plane have their panels; the
 * other surface methods, and the second plane, list the parameters of the plane's surface.
 */
@SuppressWarnings("serial")
public class SurfacePanel extends ParameterPanel {

    public SurfacePanel(Subbasin2 subbasin, Basin basin, int part) {
        setEdited(subbasin);
        SurfaceMethod method = subbasin.getSurfaceMethod();
        InfiltrationPanel surface = null;
        if (part == 1 && method == SurfaceMethod.SIMPLE) {
            // the same method hands back the subbasin's own surface component
            surface = new SurfaceMethodPanel(new SurfaceMethodModel(
                    (SurfaceParameters) subbasin.setSurfaceMethod(SurfaceMethod.SIMPLE), subbasin));
        } else if (part == 1 && method == SurfaceMethod.GRIDDED_SIMPLE) {
            surface = new UniformSurfacePanel(new UniformModel(subbasin,
                    (SurfaceParameters) subbasin.setSurfaceMethod(SurfaceMethod.GRIDDED_SIMPLE)));
        } else if (part == 1 && method == SurfaceMethod.DYNAMIC) {
            // the dynamic surface adds its infiltration limit (method and the limit's rows)
            surface = new SurfaceInfiltrationPanel(new SurfaceMethodModel(
                    (SurfaceParameters) subbasin.setSurfaceMethod(SurfaceMethod.DYNAMIC), subbasin));
        } else if (part == 1 && method == SurfaceMethod.GRIDDED_DYNAMIC) {
            surface = new SurfaceChooserInfiltrationPanel(new UniformModel(subbasin,
                    (SurfaceParameters) subbasin.setSurfaceMethod(SurfaceMethod.GRIDDED_DYNAMIC)));
        }
        if (surface != null) {
            addRows(surface::getComponents, surface::addListener, surface::apply, surface::dispose);
        } else if ((part == 1 ? subbasin.setSurfaceMethod(method)
                : subbasin.setSecondSurfaceMethod(method)) instanceof SurfaceParameters parameters) {
            for (String name : parameters.getNames()) {
                addField(name, () -> parameters.getText(name) == null ? "" : parameters.getText(name), text -> {
                    parameters.setText(name, text);
                    return 0;
                });
            }
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
