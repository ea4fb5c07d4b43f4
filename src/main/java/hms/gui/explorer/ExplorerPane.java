package hms.gui.explorer;

import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * The project explorer on the left of the main window: the trees in tabs above the component
 * editor area. Tree 0 shows the project's components (basin models, met models, control
 * specifications ...), tree 2 the computes (runs, trials, forecasts, depth-area and uncertainty
 * analyses), whose selection the main window follows, and tree 1 the results of the computes. The
 * tabs show the components, the computes and the results, in that order. An ExplorerController
 * keeps the trees in step with the engine's open project and carries out the popup menus'
 * commands.
 */
public class ExplorerPane extends JSplitPane {

    /** Names of the tabs, in tab order (their titles are these keys' texts). */
    static final String[] TAB_KEYS = {"Explorer_Components", "Explorer_Compute", "Explorer_Results"};

    private final ProjectManager projectManager;
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JTree resultsTree = new JTree(new DefaultTreeModel(new ExplorerNode(null)));
    private final JPanel editorPanel = new JPanel(new BorderLayout());
    private final ExplorerController controller;
    /**
     * Rebuilds the trees when the engine closes a project (for the project opened in its place, or
     * empty); an opened project is shown and selected through the controller's engine listener.
     */
    private final ProjectManagerAdapter projectListener;

    /**
     * @param projectManager the engine, whose open project the explorer shows
     * @param mainFrame the main window that holds the explorer (the explorer's dialogs take their
     *            owner from the trees, so it is not kept)
     */
    public ExplorerPane(ProjectManager projectManager, Frame mainFrame) {
        super(JSplitPane.VERTICAL_SPLIT);
        this.projectManager = projectManager;
        controller = new ExplorerController(projectManager, tabbedPane);
        resultsTree.setRootVisible(false);
        resultsTree.setShowsRootHandles(true);
        JTree[] tabTrees = {controller.getProjectTree(), controller.getComputeTree(), resultsTree};
        for (int i = 0; i < TAB_KEYS.length; i++) {
            tabbedPane.addTab(Messages.getString(TAB_KEYS[i]), new JScrollPane(tabTrees[i]));
        }
        setTopComponent(tabbedPane);
        setBottomComponent(editorPanel);
        setResizeWeight(0.6);
        setDividerSize(5);
        projectListener = new ProjectManagerAdapter(projectManager) {
            @Override
            public void projectClosed(Project p) {
                controller.refreshProjects();
            }
        };
    }

    /** The tree at an index: 0 components, 1 results, 2 computes. */
    public JTree getTree(int index) {
        return switch (index) {
            case 0 -> controller.getProjectTree();
            case 1 -> resultsTree;
            default -> controller.getComputeTree();
        };
    }

    /** The tree of the project's components. */
    public ProjectTree getProjectTree() {
        return controller.getProjectTree();
    }

    /** The tree of the computes. */
    public DepthAreaTree getComputeTree() {
        return controller.getComputeTree();
    }

    /** The controller that keeps the trees in step with the engine (the explorer tasks call it). */
    ExplorerController getController() {
        return controller;
    }

    /** The tab shown: 0 components, 1 computes, 2 results. */
    public int getViewMode() {
        return tabbedPane.getSelectedIndex();
    }

    /** Marks tree changes that the selection listeners are not to act on. */
    public void setAdjusting(boolean adjusting) {
        controller.setAdjusting(adjusting);
    }

    /** Redraws the trees from their models. */
    public void refreshTree() {
        controller.refreshTree();
    }

    /** Shows the tab with that name (its key or its title). */
    public void selectTree(String tree, boolean events) {
        for (int i = 0; i < TAB_KEYS.length; i++) {
            if (TAB_KEYS[i].equalsIgnoreCase(tree) || tabbedPane.getTitleAt(i).equalsIgnoreCase(tree)) {
                tabbedPane.setSelectedIndex(i);
                if (!events) {
                    getTree(i == 1 ? 2 : i == 2 ? 1 : 0).clearSelection();
                }
                return;
            }
        }
    }

    /**
     * Shows a component editor below the trees in place of the one shown before. The editor
     * belongs to a model (kind: basin, met, control, timeseries, paireddata, grid, terrain or
     * simulation, and the model's name) and is closed when that model closes.
     */
    public void showEditor(String kind, String modelName, Component editor) {
        editorPanel.removeAll();
        editorPanel.add(editor, BorderLayout.CENTER);
        controller.addEditor(kind, modelName, editor);
        editorPanel.revalidate();
        editorPanel.repaint();
    }

    /** The project the explorer shows (the engine's open project); null when none is open. */
    public Project getProject() {
        return projectManager.project();
    }

    /** Rebuilds the trees for the engine's open project; empty trees when none is open. */
    void reload() {
        controller.refreshProjects();
    }
}
