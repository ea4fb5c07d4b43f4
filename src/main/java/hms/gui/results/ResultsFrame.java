package hms.gui.results;

import hms.gui.ResultsModel;
import hms.gui.ResultsView;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A window of its own with the graph of one element's series of a compute, and beside it the
 * element and basin the series belong to. showGraph builds it on the event dispatch thread; the
 * graph of a compute is drawn again after each new compute of it, until the window closes.
 */
public class ResultsFrame extends JFrame implements ResultsView {

    final ResultsModel dataSource;
    final ResultVariable variable;
    final String basin;
    final String element;
    final String seriesName;
    GraphPanel graphPanel;

    public ResultsFrame(ResultsModel dataSource, ResultVariable variable, String basin, String element,
            String seriesName) {
        this.dataSource = dataSource;
        this.variable = variable;
        this.basin = basin;
        this.element = element;
        this.seriesName = seriesName;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        if (dataSource instanceof ComputeResultsModel compute) {
            ResultUpdater updater = new ResultUpdater(compute.getCompute(), this);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    updater.release();
                }
            });
        }
    }

    @Override
    public void updateLater() {
        SwingUtilities.invokeLater(this::refreshDialog);
    }

    @Override
    public void refreshDialog() {
        if (graphPanel != null) {
            graphPanel.refresh();
        }
    }

    public void showGraph() {
        SwingUtilities.invokeLater(new GraphWindowInitializer(this, dataSource));
    }

    public GraphPanel getGraphPanel() {
        return graphPanel;
    }

    public ResultsModel getDataSource() {
        return dataSource;
    }

    /** The side panel: the element and the basin of the series. */
    JComponent buildSidePanel() {
        JPanel side = new JPanel(new GridLayout(0, 1));
        side.add(new JLabel(element));
        side.add(new JLabel(basin));
        return side;
    }

    /** Sizes the window and centers it on the screen. */
    void initialize() {
        setSize(600, 400);
        setLocationRelativeTo(null);
    }
}
