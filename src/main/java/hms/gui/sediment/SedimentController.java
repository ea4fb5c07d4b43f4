package hms.gui.sediment;

import hms.model.Project;
import hms.model.basin.BasinModel;

import java.util.List;

/**
 * The linear reservoir reach table (hms.gui.listeners.ReachTablePanel) as the listeners of this
 * package see it: the diameter tables and temperature gages of the project keep its choices and
 * names in step (DiameterTableAdapter, TemperatureGageListener), and a new grade scale of the
 * basin builds its rows again (BasinChangeListener), a reach that comes to route by linear
 * reservoir is added (LinearReservoirListener) and a changed retention time shows in its reach's
 * row (ElementSelectionListener).
 */
public abstract class SedimentController extends SedimentTablePanel {

    /** The reaches the table was opened for (none: all of the basin's). */
    final List<String> initialElementName;

    protected SedimentController(Project project, BasinModel basinModel, List<String> reachNames) {
        super(project, basinModel, reachNames);
        initialElementName = initialSelection;
    }

    /** The reach is shown: one that has no row yet builds the rows again. */
    public void addElement(String reachName) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (reachName.equals(table.getValueAt(row, 0))) {
                return;
            }
        }
        refreshTable();
    }

    /** A retention time of the reach's router changed: its row is read again. */
    public void setRetentionTimeLabel(String reachName) {
        updateReachRow(reachName);
    }

    /** Builds the rows again from the basin's reaches. */
    public abstract void refreshTable();
}
