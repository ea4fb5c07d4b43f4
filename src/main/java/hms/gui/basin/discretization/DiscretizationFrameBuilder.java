package hms.gui.basin.discretization;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.basin.BasinFrameBuilder;
import hms.gui.diameter.DiameterPercentTable;
import hms.gui.diameter.ErosionPanel;
import hms.gui.diameter.FischerSedimentDialog;
import hms.gui.diameter.SedimentPanel;
import hms.gui.diameter.SwatSedimentDialog;
import hms.model.ComponentType;
import hms.model.ModelCategory;
import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Opens the parameter table window of one method of a basin, with the elements chosen when it
 * was asked for (the element names the selection filter keeps).
 */
public class DiscretizationFrameBuilder {

    BasinModel proxy;
    ModelCategory category;
    Set selectedIds;

    public DiscretizationFrameBuilder setBasin(BasinModel proxy) {
        this.proxy = proxy;
        return this;
    }

    public DiscretizationFrameBuilder setMethod(ModelCategory category) {
        this.category = category;
        return this;
    }

    public DiscretizationFrameBuilder setChildFiles(Set selectedIds) {
        this.selectedIds = selectedIds;
        return this;
    }

    /**
     * The methods BasinTableBuilder has a table for; the window of another method would stop
     * half built, still watching its basin.
     */
    private static final List<ModelCategory> TABLE_METHODS = List.of(DiscretizationType.STRUCTURED,
            DiscretizationType.UNSTRUCTURED, DiscretizationType.FILE_SPECIFIED, LossMethodType.DEFICIT_CONSTANT,
            LossMethodType.GREEN_AMPT, TransformMethod.MOD_CLARK, TransformMethod.CLARK, TransformMethod.S_GRAPH_TRANSFORM,
            BaseflowMethod.LINEAR_RESERVOIR, BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);

    /**
     * Builds the window, which shows itself; for a method with no table the message list says the
     * method is not supported and no window is built (null). The methods whose table the 001
     * basin table window has (canopy ...) open that window; a channel sediment method opens its
     * reach sediment table, MUSLE its subbasin table (hms.gui.diameter.ErosionPanel).
     */
    public Object show() {
        if (!TABLE_METHODS.contains(category) && BasinFrameBuilder.hasTable(category)) {
            return new BasinFrameBuilder().setBasin(proxy)
                    .setContext((ComponentType) category).setSummaryConfig(selectedIds).show();
        }
        if (category instanceof SedimentRouteMethod sediment && sediment != SedimentRouteMethod.MUSKINGUM
                && sediment != SedimentRouteMethod.NO_SEDIMENT && sediment != SedimentRouteMethod.UNSPECIFIED) {
            return sedimentEditor(sediment);
        }
        if (category == ErosionMethod.MUSLE) {
            return new ErosionPanel(ModelRegistry.getProject(), proxy,
                    new ArrayList<>(selectedIds == null ? Set.of() : selectedIds), false);
        }
        if (!TABLE_METHODS.contains(category)) {
            ErrorProcessor.notifyError(MessageFormat.format(Messages.getString("Discretization_MethodNotSupported"), category.getDisplayName()), ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }
        return new DiscretizationFrame(this);
    }

    /**
     * The reach sediment table of a channel sediment method, the editor the main window builds
     * for it when it owns the editors itself (hms.gui.diameter).
     */
    private Object sedimentEditor(SedimentRouteMethod sediment) {
        List names = new ArrayList<>(selectedIds == null ? Set.of() : selectedIds);
        Project project = ModelRegistry.getProject();
        return switch (sediment) {
            case FISCHER -> new FischerSedimentDialog(project, proxy, names, false);
            case LINEAR_RESERVOIR -> new DiameterPercentTable(project, proxy, names, false);
            case SWAT -> new SwatSedimentDialog(project, proxy, names, false);
            default -> new SedimentPanel(project, proxy, names, false);
        };
    }
}
