package hms.gui.results;

import hms.model.Project;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Results table frame: the values of a result in a table above the graph of the same series.
 * The main window treats it as a graph, so its select and zoom tools act on the graph.
 */
public class ResultsTableFrame extends ResultsGraphFrame {

    private final JTable table;

    public ResultsTableFrame(Project project, String title, TableModel values) {
        super(project, title);
        this.table = new JTable(values);
        getContentPane().remove(this.graphPanel);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(this.table), this.graphPanel);
        split.setResizeWeight(0.5);
        getContentPane().add(split, BorderLayout.CENTER);
    }

    public JTable getTable() {
        return this.table;
    }
}
