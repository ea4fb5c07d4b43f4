package hms.gui.graph;

import hms.gui.Refreshable;
import hms.gui.results.DataGraphPanel;
import hms.model.Project;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A window of its own holding a results graph of the given series (display infos), with or
 * without the tool bar of pointer, zoom, edit and print. It is filled and shown on the event
 * dispatch thread; a closed window keeps its place for the next one.
 */
public class GraphWindow extends JDialog implements Refreshable {

    /** Where the last graph window was when it closed; null before the first closes. */
    static Point savedLocation;

    DataGraphPanel graphPanel;

    public GraphWindow(Window owner, Refreshable context, Project project, List infos, boolean withToolbar) {
        super(owner);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        SwingUtilities.invokeLater(new GraphWindowInitializer(this, context == null ? this : context, project,
                infos, withToolbar));
    }

    public DataGraphPanel getGraphPanel() {
        return graphPanel;
    }

    @Override
    public void refresh() {
        if (graphPanel != null) {
            graphPanel.rebuildGraph();
        }
    }

    /** Keeps the window's place, releases the graph's listeners and disposes of the window. */
    public void close() {
        if (isShowing()) {
            savedLocation = getLocation();
        }
        if (graphPanel != null) {
            graphPanel.dispose();
            graphPanel = null;
        }
        setVisible(false);
        dispose();
    }
}
