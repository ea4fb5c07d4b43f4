package hms.gui.results;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.element.DataSelection;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The summary table sheet of one element of a compute: its peak discharge, time of peak and
 * volume, kept current as the compute runs again.
 */
public class SummaryTableFrame extends ResultFrame {

    private final String elementName;
    private final ElementSummaryModel tableModel;

    public SummaryTableFrame(DataSelection model, String elementName) {
        super(model, MessageFormat.format(Messages.getString("ElemSum_Title"), elementName, model.getName()));
        this.elementName = elementName;
        this.tableModel = new ElementSummaryModel(element(model, elementName));
        tableModel.load(GlobalSummaryFrame.outflowOf(model, element(model, elementName)));
        setTitle(getSheetTitle());
        getContentPane().setLayout(new BorderLayout());
        JTable table = new JTable(tableModel);
        // each row names its figure and units; the columns have no names (no header "A | B | C")
        table.setTableHeader(null);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        updater = new ResultUpdater(model, this);
        fitSize();
    }

    public ElementSummaryModel getTableModel() {
        return tableModel;
    }

    /** Reloads the element's rows; a sheet whose element is gone (its project closed) closes. */
    @Override
    public void refresh() {
        BasinElement4 element = find(model, elementName);
        if (element == null) {
            SwingUtilities.invokeLater(this::close);
        } else {
            tableModel.load(GlobalSummaryFrame.outflowOf(model, element));
        }
    }

    /** The element of the compute's basin; IllegalArgumentException when the basin has none. */
    static BasinElement4 element(DataSelection model, String elementName) {
        BasinElement4 element = find(model, elementName);
        if (element == null) {
            throw new IllegalArgumentException(elementName);
        }
        return element;
    }

    /** The element of the compute's basin in the open project; null when there is none. */
    static BasinElement4 find(DataSelection model, String elementName) {
        Basin basin = GlobalSummaryFrame.basinOf(model);
        return basin == null ? null : basin.getElement(elementName);
    }
}
