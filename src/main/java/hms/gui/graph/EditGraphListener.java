package hms.gui.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The edit button of a graph window: the graph's properties dialog. */
class EditGraphListener implements ActionListener {
    final GraphWindowInitializer task;

    EditGraphListener(GraphWindowInitializer task) {
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        task.dialog.graphPanel.showPropertiesDialog();
    }
}
