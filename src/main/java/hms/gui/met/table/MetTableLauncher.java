package hms.gui.met.table;

import hms.model.ModelCategory;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.util.ArrayList;
import java.util.List;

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
     * model's basins has its row (MetModel.addSubbasins). The met model takes the basins of the
     * runs it is used with (those made since too), else, naming none, the project's.
     */
    public SnowParamDialog show() {
        MetModel met = metProxy.getModel();
        basinNames(met).forEach(met::addBasin);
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

    /**
     * The basins of the met model: those it names and those the project has of the runs it is used
     * with, else the project's (the explorer lists their subbasins under the met model too).
     */
    public static List<String> basinNames(MetModel met) {
        Project project = ModelRegistry.getProject();
        List<String> names = new ArrayList<>(met.getBasinNames());
        if (project != null) {
            project.getRunManager().getRuns().stream().filter(run -> run.getMetName().equals(met.getName()))
                    .map(Run::getBasinName).filter(name -> !names.contains(name) && project.getBasinProxy(name) != null).distinct().forEach(names::add);
            if (names.isEmpty()) {
                project.getBasinProxyList().forEach(basin -> names.add(basin.getName()));
            }
        }
        return names;
    }
}
