package hms.gui.met.table;

import hms.model.ModelCategory;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

/**
 * Collects the met model and the method a SnowParamDialog is opened for, then opens it
 * (SnowParamDialog.createLauncher().setMet(met).setSetting(method).show()).
 */
public class MetTableLauncher {
    MetProxy metProxy;
    ModelCategory category;

    public MetTableLauncher setMet(MetProxy metProxy) {
        this.metProxy = metProxy;
        return this;
    }

    public MetTableLauncher setSetting(ModelCategory category) {
        this.category = category;
        return this;
    }

    /**
     * Opens the dialog; the constructor builds and shows its frame. Each subbasin of the met
     * model's basins has its row (MetModel.addSubbasins). A met model that names no basin (one
     * made in the window) takes the basins of the runs it is used with, else the project's.
     */
    public SnowParamDialog show() {
        MetModel met = metProxy.getModel();
        Project project = ModelRegistry.getProject();
        if (met.getBasinNames().isEmpty() && project != null) {
            project.getRunManager().getRuns().stream().filter(run -> run.getMetName().equals(metProxy.getName()))
                    .forEach(run -> met.addBasin(run.getBasinName()));
            if (met.getBasinNames().isEmpty()) {
                project.getBasinProxyList().forEach(basin -> met.addBasin(basin.getName()));
            }
        }
        for (String basinName : metProxy.getModel().getBasinNames()) {
            BasinModel basin = ModelRegistry.getBasinProxy(basinName);
            if (basin != null) {
                try {
                    metProxy.getModel().addSubbasins(basin.getModel());
                } finally {
                    basin.release();
                }
            }
        }
        return new SnowParamDialog(this);
    }
}
