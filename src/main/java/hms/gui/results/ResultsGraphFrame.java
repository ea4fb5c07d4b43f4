package hms.gui.results;

import hms.gui.Refreshable;
import hms.model.Project;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame on the main window's desktop showing a results graph: a {@link DataGraphPanel}
 * of the series dropped on or added to it. The main window's select and zoom tools switch the
 * graph's mouse handling.
 */
public class ResultsGraphFrame extends JInternalFrame implements Refreshable {

    protected DataGraphPanel graphPanel;

    public ResultsGraphFrame(Project project, String title) {
        super(title, true, true, true, true);
        this.graphPanel = new DataGraphPanel(this, project);
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                close();
            }
        });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(this.graphPanel, BorderLayout.CENTER);
    }

    public DataGraphPanel getGraphPanel() {
        return this.graphPanel;
    }

    /** The select tool: the graph's pointer mouse handling. */
    public void useSelectTool() {
        this.graphPanel.setPointerMouseAdapter();
    }

    /** The zoom tool: the graph's zoom mouse handling. */
    public void useZoomTool() {
        this.graphPanel.setZoomMouseAdapter();
    }

    @Override
    public void refresh() {
        this.graphPanel.rebuildGraph();
    }

    /** Releases the graph's listeners and disposes of the frame. */
    public void close() {
        if (this.graphPanel == null) {
            return;
        }
        this.graphPanel.dispose();
        this.graphPanel = null;
        setVisible(false);
        dispose();
    }
}
