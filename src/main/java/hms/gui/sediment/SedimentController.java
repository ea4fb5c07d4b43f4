package hms.gui.sediment;

import hms.model.Project;
import hms.model.basin.BasinModel;

import java.util.List;

/**
 * The linear reservoir reach table (hms.gui.listeners.ReachTablePanel) as the listeners of this
 * package see it: the diameter tables and temperature gages of the project keep its choices and
 * names in step (DiameterTableAdapter, TemperatureGageListener), and a new grade scale of the
 * basin builds its rows again (BasinChangeListener).
 */
public abstract class SedimentController extends SedimentTablePanel {

    protected SedimentController(Project project, BasinModel basinModel, List<String> reachNames) {
        super(project, basinModel, reachNames);
    }

    /** Builds the rows again from the basin's reaches. */
    public abstract void refreshTable();
}
