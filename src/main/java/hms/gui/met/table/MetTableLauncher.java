package hms.gui.met.table;

import hms.model.ModelCategory;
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
     * model's basins has its row (MetModel.addSubbasins).
     */
    public SnowParamDialog show() {
        for (String basinName : metProxy.getModel().getBasinNames()) {
            hms.model.basin.BasinModel basin = hms.model.data.ModelRegistry.getBasinProxy(basinName);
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
