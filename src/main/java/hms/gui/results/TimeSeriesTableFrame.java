package hms.gui.results;

import hms.Messages;
import hms.model.basin.BasinElement4;
import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The time-series table sheet of one element of a compute: its outflow at every time step,
 * kept current as the compute runs again.
 */
public class TimeSeriesTableFrame extends ResultFrame {

    private final String elementName;
    private final TimeSeriesTableModel tableModel;

    public TimeSeriesTableFrame(DataSelection model, String elementName) {
        super(model, MessageFormat.format(Messages.getString("TSTable_Title"), elementName, model.getName()));
        this.elementName = elementName;
        this.tableModel = new TimeSeriesTableModel(SummaryTableFrame.element(model, elementName),
                model instanceof ComputeResult compute ? compute : null);
        tableModel.load(GlobalSummaryFrame.outflowOf(model, SummaryTableFrame.element(model, elementName)));
        setTitle(getSheetTitle());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
        updater = new ResultUpdater(model, this);
        fitSize();
    }

    public TimeSeriesTableModel getTableModel() {
        return tableModel;
    }

    /** Reloads the element's series; a sheet whose element is gone (its project closed) closes. */
    @Override
    public void refresh() {
        BasinElement4 element = SummaryTableFrame.find(model, elementName);
        if (element == null) {
            SwingUtilities.invokeLater(this::close);
        } else {
            tableModel.load(element);
            tableModel.load(GlobalSummaryFrame.outflowOf(model, element));
        }
    }
}
