package hms.gui.results;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;
import hms.model.project.Project2;
import hms.model.project.Project3;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of a calibration summary: for each selected element of the compute that has an
 * observed flow, the fit of its computed flow (the compute's, GlobalSummaryFrame.outflowOf; RMSE / standard deviation, Nash-Sutcliffe, percent
 * bias, coefficient of determination). cleanup stops the table listening to its rows.
 */
public class CalibrationSummaryPanel extends JPanel {

    private static final String[] COLUMN_KEYS = { "CalibSum_Element", "CalibSum_RmseStdev", "CalibSum_Nash",
            "CalibSum_PercentBias", "CalibSum_R2" };

    private final List<CalibrationSummary> rows = new ArrayList<CalibrationSummary>();
    private final SummaryTableModel tableModel = new SummaryTableModel();

    public CalibrationSummaryPanel(CalibrationSummaryFrame frame, Project3 project, List<String> selectedNames) {
        super(new BorderLayout());
        Basin basin = basinOf(project);
        if (basin != null && selectedNames != null) {
            for (String name : selectedNames) {
                BasinElement4 element = basin.getElement(name);
                if (element != null && element.hasFlowGage()) {
                    readObservedFlow(project, element);
                    addRow(new CalibrationSummary(
                            new ElementCalibration(name, project instanceof DataSelection compute
                                    ? GlobalSummaryFrame.outflowOf(compute, element) : element.getOutflow(), element.getFlowGageSeries())));
                }
            }
        }
        add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
    }

    /**
     * Reads the element's observed flow over the compute's window (a run's, a forecast's), named with its F part as a
     * compute names it (none is read after a reopen until a compute); the basin's run, which a
     * compute of the basin works with, stays as it is.
     */
    static void readObservedFlow(Project3 project, BasinElement4 element) {
        if (element.hasFlowGage() && project instanceof ComputeResult compute && compute.getTimeStep() > 0) {
            Project2 window = new Project2(compute.getTimeWindow().getStartTime(), compute.getTimeWindow().getEndTime(),
                    compute.getTimeStep());
            window.setPathParts("", compute.getFPart());
            element.computeObservedFlow(window);
        }
    }

    void addRow(CalibrationSummary row) {
        rows.add(row);
        row.addChangeListener(tableModel);
        tableModel.fireTableDataChanged();
    }

    JTable getTable() {
        return (JTable) ((JScrollPane) getComponent(0)).getViewport().getView();
    }

    public void cleanup() {
        for (CalibrationSummary row : rows) {
            row.removeChangeListener(tableModel);
        }
        rows.clear();
    }

    private static Basin basinOf(Project3 project) {
        if (project == null || ModelRegistry.getProject() == null) {
            return null;
        }
        BasinModel proxy = ModelRegistry.getProject().getBasinProxy(project.getBasinId());
        if (proxy == null) {
            return null;
        }
        Basin basin = proxy.getModel();
        proxy.release();
        return basin;
    }

    private class SummaryTableModel extends AbstractTableModel implements PropertyChangeListener {

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_KEYS.length;
        }

        @Override
        public String getColumnName(int column) {
            return Messages.getString(COLUMN_KEYS[column]);
        }

        @Override
        public Object getValueAt(int row, int column) {
            CalibrationSummary s = rows.get(row);
            switch (column) {
                case 0:
                    return s.getName();
                case 1:
                    return s.getRmse();
                case 2:
                    return s.getNash();
                case 3:
                    return s.getBias();
                default:
                    return s.getR2();
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            fireTableDataChanged();
        }
    }
}
