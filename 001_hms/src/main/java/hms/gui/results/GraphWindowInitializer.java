/*
 * Runnable that builds a ResultsFrame's window. It sets the title from the series name, then
 * replaces the content pane with a new GraphPanel in the center and the frame's side panel on the
 * west. Finally it calls initialize, refreshes the graph and shows the frame.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.ResultsModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

/**
 * Sets up the content and state of a ResultsFrame.
 */
class GraphWindowInitializer implements Runnable {

    final ResultsFrame frame;
    final ResultsModel dataSource;

    GraphWindowInitializer(ResultsFrame frame, ResultsModel dataSource) {
        this.frame = frame;
        this.dataSource = dataSource;
    }

    @Override
    public void run() {
        // seriesName fills argument 0 of the localized title pattern.
        String name = MessageFormat.format(Messages.get("DivGraph_Title"),
                new Object[] { frame.seriesName });
        frame.setTitle(name);

        Container cp = frame.getContentPane();
        // Clearing first means running this again on the same frame does not stack duplicate
        // panels.
        cp.removeAll();
        frame.graphPanel = new GraphPanel(dataSource, frame.variable,
                frame.basin, frame.element, frame.seriesName);
        cp.setLayout(new BorderLayout());
        cp.add(frame.graphPanel, BorderLayout.CENTER);
        cp.add(frame.buildSidePanel(), BorderLayout.WEST);

        frame.initialize();

        frame.graphPanel.refresh();

        frame.setVisible(true);
        frame.getContentPane().setVisible(true);
    }
}
