package hms.gui.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The zoom tool of a graph window: the graph's zoom mouse handling. */
class ZoomToolListener implements ActionListener {
    final GraphWindowInitializer task;

    ZoomToolListener(GraphWindowInitializer task) {
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        task.dialog.graphPanel.setZoomMouseAdapter();
    }
}
