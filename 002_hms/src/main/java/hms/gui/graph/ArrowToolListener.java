/*
 * Action listener for the graph toolbar's pointer button that switches the window's graph panel to
 * pointer mouse handling, reading the panel through the initializer when clicked.
 */
package hms.gui.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArrowToolListener implements ActionListener {
    final GraphWindowInitializer task;

    ArrowToolListener(GraphWindowInitializer task) {
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        task.dialog.graphPanel.setPointerMouseAdapter();
    }
}
