/*
 * Places the GraphWindow, replaces its content with a new DataGraphPanel loaded with the given
 * display infos, and can add a vertical toolbar. The toolbar's listeners hold this initializer and
 * reach the panel through dialog.graphPanel, so they act on whatever panel the latest run
 * installed. Context and project are only passed on to the new panel.
 */
package hms.gui.graph;

import hms.IconResources;
import hms.Messages;
import hms.gui.Refreshable;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.DataGraphPanel;
import hms.io.DialogUtil;
import hms.model.Project;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Task that fills the graph window with the graph panel and, optionally, its toolbar, then shows it.
 */
class GraphWindowInitializer implements Runnable {
    final Refreshable context;
    final Project project;
    /**
     * Raw list whose elements must all be DataDisplayInfo, since run casts each one.
     */
    final List infos;
    final boolean withToolbar;
    /**
     * Window being filled; its savedLocation and graphPanel fields are read and written directly.
     */
    final GraphWindow dialog;

    GraphWindowInitializer(GraphWindow dialog, Refreshable context, Project project, List infos,
            boolean withToolbar) {
        this.dialog = dialog;
        this.context = context;
        this.project = project;
        this.infos = infos;
        this.withToolbar = withToolbar;
    }

    @Override
    public void run() {
        dialog.setTitle(Messages.getString("Graph_Title"));

        // A saved location wins; otherwise setLocationRelativeTo(null) centres the window on the
        // screen.
        if (dialog.savedLocation != null) {
            dialog.setLocation(dialog.savedLocation);
        } else {
            dialog.setLocationRelativeTo(null);
        }

        Container container = dialog.getContentPane();
        // Clearing first lets a repeated run rebuild the window instead of adding a second panel
        // and toolbar.
        container.removeAll();

        // Stored on the dialog before any toolbar exists, since the toolbar listeners read
        // dialog.graphPanel.
        dialog.graphPanel = new DataGraphPanel(context, project);
        // Infos are added in list order; an empty list leaves the panel with nothing added.
        for (int i = 0; i < infos.size(); i++) {
            dialog.graphPanel.addDisplayInfo((DataDisplayInfo) infos.get(i));
        }

        // Called once, after every info is added, so the graph is built from the full set.
        dialog.graphPanel.rebuildGraph();

        container.setLayout(new BorderLayout());
        container.add(dialog.graphPanel, BorderLayout.CENTER);

        if (withToolbar) {
            final JToolBar toolbar = new JToolBar();
            // Fixed vertical strip, docked on the WEST side further down.
            toolbar.setFloatable(false);
            toolbar.setOrientation(JToolBar.VERTICAL);

            JToggleButton pointerButton = new JToggleButton();
            pointerButton.setIcon(IconResources.getIcon("TOOLBAR_Pointer_Default"));
            pointerButton.setRolloverIcon(IconResources.getIcon("TOOLBAR_Pointer_MouseOver"));
            pointerButton.setPressedIcon(IconResources.getIcon("TOOLBAR_Pointer_Selected"));
            pointerButton.setSelectedIcon(IconResources.getIcon("TOOLBAR_Pointer_Selected"));
            pointerButton.setBorderPainted(false);
            pointerButton.setFocusPainted(false);
            pointerButton.setContentAreaFilled(false);
            // Minimum, maximum and preferred sizes are all 26 by 26, so the layout cannot stretch
            // the button.
            pointerButton.setMinimumSize(new Dimension(26, 26));
            pointerButton.setMaximumSize(new Dimension(26, 26));
            pointerButton.setPreferredSize(new Dimension(26, 26));
            pointerButton.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
            pointerButton.addActionListener(new ArrowToolListener(this));

            JToggleButton zoomButton = new JToggleButton();
            zoomButton.setIcon(IconResources.getIcon("TOOLBAR_Zoom_Default"));
            zoomButton.setRolloverIcon(IconResources.getIcon("TOOLBAR_Zoom_MouseOver"));
            zoomButton.setPressedIcon(IconResources.getIcon("TOOLBAR_Zoom_Selected"));
            zoomButton.setSelectedIcon(IconResources.getIcon("TOOLBAR_Zoom_Selected"));
            zoomButton.setBorderPainted(false);
            zoomButton.setFocusPainted(false);
            zoomButton.setContentAreaFilled(false);
            zoomButton.setMinimumSize(new Dimension(26, 26));
            zoomButton.setMaximumSize(new Dimension(26, 26));
            zoomButton.setPreferredSize(new Dimension(26, 26));
            zoomButton.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
            zoomButton.addActionListener(new ZoomToolListener(this));

            // The group makes pointer and zoom exclusive, so selecting one clears the other; edit
            // and print are plain push buttons outside it.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(pointerButton);
            buttonGroup.add(zoomButton);
            // setSelected only marks the pointer as active and fires no ActionEvent, so
            // ArrowToolListener does not run here.
            pointerButton.setSelected(true);

            JButton editButton = new JButton();
            editButton.setIcon(IconResources.getIcon("TOOLBAR_Edit_Default"));
            editButton.setRolloverIcon(IconResources.getIcon("TOOLBAR_Edit_Mouse"));
            editButton.setPressedIcon(IconResources.getIcon("TOOLBAR_Edit_Presssed"));
            editButton.setBorderPainted(false);
            editButton.setFocusPainted(false);
            editButton.setContentAreaFilled(false);
            editButton.setMinimumSize(new Dimension(26, 26));
            editButton.setMaximumSize(new Dimension(26, 26));
            editButton.setPreferredSize(new Dimension(26, 26));
            editButton.setToolTipText(Messages.getString("ElemGraph_Edit_TT"));
            editButton.addActionListener(new EditGraphListener(this));

            JButton printButton = new JButton();
            printButton.setIcon(IconResources.getIcon("TOOLBAR_Print_Default"));
            printButton.setRolloverIcon(IconResources.getIcon("TOOLBAR_Print_Mouse"));
            printButton.setPressedIcon(IconResources.getIcon("TOOLBAR_Print_Pressed"));
            printButton.setBorderPainted(false);
            printButton.setFocusPainted(false);
            printButton.setContentAreaFilled(false);
            printButton.setMinimumSize(new Dimension(26, 26));
            printButton.setMaximumSize(new Dimension(26, 26));
            printButton.setPreferredSize(new Dimension(26, 26));
            printButton.setToolTipText(Messages.getString("ElemGraph_Print_TT"));
            // The listener is still attached below, but a disabled button delivers no actions.
            if (!DialogUtil.isPrintingSupported()) {
                printButton.setEnabled(false);
            }

            printButton.addActionListener(new PrintGraphListener(this));

            toolbar.add(pointerButton);
            toolbar.add(zoomButton);
            toolbar.add(editButton);
            toolbar.add(printButton);

            container.add(toolbar, BorderLayout.WEST);
            // 25 pixels wider than the toolbar-less size to make room for the toolbar column; the
            // height is 450 either way.
            dialog.setSize(535, 450);
        } else {
            dialog.setSize(510, 450);
        }

        dialog.setVisible(true);
        dialog.getContentPane().setVisible(true);
        dialog.requestFocusInWindow();
    }

}
