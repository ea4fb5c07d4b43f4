/*
 * Backs a Swing table with a trial's parameters and objective values. The constructor calls load,
 * so the parameter list is read before the table asks for rows. Each later load takes the trial's
 * current list and tells the table to redraw. getValueAt picks the objective row or a parameter
 * row by the row index, and sends every number through format.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.optimization.Trial;
import hms.model.optimization.TrialParameter;

import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * The search results of a computed optimization trial, shown under its global summary: one row
 * per parameter with its start and optimised values, then the objective function before and after.
 */
public class TrialSummaryModel extends AbstractTableModel {

    /**
     * The number of keys sets the column count to four, and getValueAt's default branches serve
     * the last column (index 3).
     */
    private static final String[] COLUMN_KEYS = { "TrialSum_Element", "TrialSum_Parameter", "TrialSum_Start",
            "TrialSum_Optimized" };

    private final Trial trial;
    private List<TrialParameter> parameters;

    public TrialSummaryModel(Trial trial) {
        this.trial = trial;
        load();
    }

    /** Reads the rows again from the trial (after a new compute). */
    public void load() {
        parameters = trial.getParameters();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // One row more than there are parameters holds the objective. For example, three
        // parameters give four rows, and row 3 is the objective row.
        return parameters.size() + 1;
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
        // A row index equal to the list size can only be that final objective row.
        if (row == parameters.size()) {
            switch (column) {
                case 0:
                    return Messages.getString("TrialSum_Objective");
                case 1:
                    return trial.getComputedObjective().name();
                case 2:
                    return format(trial.getObjectiveBefore());
                default:
                    return format(trial.getObjectiveAfter());
            }
        }
        TrialParameter parameter = parameters.get(row);
        switch (column) {
            case 0:
                return parameter.getElementName();
            case 1:
                return parameter.getParameterName();
            case 2:
                return format(parameter.getStartValue());
            default:
                return format(parameter.getOptimizedValue());
        }
    }

    private static String format(double value) {
        // A NaN value shows as an empty cell. The English locale keeps a decimal point, so 1.5
        // becomes "1.5000".
        return Double.isNaN(value) ? "" : String.format(Locale.ENGLISH, "%.4f", value);
    }
}
