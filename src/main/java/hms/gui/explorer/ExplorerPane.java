package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.ModelEvent;
import hms.fileutil.TaskExecutor;
import hms.gui.basin.editor.BasinPanel;
import hms.gui.editor.AbstractEditorPanel;
import hms.gui.editors.BaseMetPanel;
import hms.gui.frame.EditorFrame;
import hms.model.basin.BasinModel;
import hms.gui.results.outputs.OutputControlsDialog;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;
import hms.model.optimization.AnalysisMethod;
import hms.model.optimization.Trial;
import hms.tasks.ExportMarkovResultsTask;
import hms.tasks.MarkovParameterTablesTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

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
    private final JTree resultsTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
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
        resultsTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = resultsTree.getPathForLocation(e.getX(), e.getY());
                if (e.getClickCount() == 2 && path != null) {
                    openResult(path);
                }
            }
        });
        JTree[] tabTrees = {controller.getProjectTree(), controller.getComputeTree(), resultsTree};
        for (int i = 0; i < TAB_KEYS.length; i++) {
            tabbedPane.addTab(Messages.getString(TAB_KEYS[i]), new JScrollPane(tabTrees[i]));
        }
        controller.getProjectTree().addTreeSelectionListener(e -> showSelectedEditor());
        controller.getComputeTree().addTreeSelectionListener(e -> showComputeEditor());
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

    /** Shows the popup of the basin's element over the invoker (a map) at the point; see ExplorerController. */
    public void showElementPopup(String basinName, String elementName, Component invoker, int x, int y) {
        controller.showElementPopup(basinName, elementName, invoker, x, y);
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

    /** Follows the project's met models as they are now (see ExplorerController.syncMetWatches). */
    public void syncMetWatches() {
        controller.syncMetWatches();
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
        leaveEditor();
        editorPanel.removeAll();
        editorPanel.add(editor, BorderLayout.CENTER);
        controller.addEditor(kind, modelName, editor);
        editorPanel.revalidate();
        editorPanel.repaint();
    }

    /**
     * Fills the results tree for the current compute (null: the tree is emptied): the compute's
     * node holds the output controls of a run, trial, uncertainty or ensemble analysis (which series
     * of which element its computes keep, OutputControlsDialog), the result views the Results menu
     * offers for it (the enabled items given), each
     * opened as its item opens it, then a node per element of the compute's basin with that
     * element's graph, summary table and time-series table (a frequency analysis's: its summary
     * table, the element's frequency curve). A double click on a view opens it.
     */
    public void showResults(ComputeResult compute, List<? extends JMenuItem> views) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        if (compute != null) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(compute.getName());
            ComponentType type = compute.getComponentType();
            if (type == ComponentType.RUN || type == ComponentType.TRIAL || type == ComponentType.MONTE_CARLO
                    || type == ComponentType.ENSEMBLE_ANALYSIS) {
                node.add(new DefaultMutableTreeNode(new ResultView(Messages.getString("TS_Output_Controls_Title"),
                        () -> new OutputControlsDialog(Hms.hmsFrame(), compute).show())));
            }
            if (compute instanceof Trial trial
                    && trial.getAnalysisMethod() == AnalysisMethod.MARKOV) {
                // a Markov trial's chain: into parameter-value tables (002's task) or records (003's)
                node.add(new DefaultMutableTreeNode(new ResultView(Messages.getString("RM_MarkovTables_L"),
                        () -> TaskExecutor.submitSingle(new MarkovParameterTablesTask(trial.getName(),
                                freeTableName(trial.getName()), trial.getDescription())))));
                node.add(new DefaultMutableTreeNode(new ResultView(Messages.getString("RM_ExportMarkov_L"),
                        () -> TaskExecutor.submitSingle(new ExportMarkovResultsTask(trial.getName(),
                                freeTableName(trial.getName()), trial.getDescription())))));
            }
            for (JMenuItem item : views) {
                if (!(item instanceof JMenu) && item.isEnabled()) {
                    node.add(new DefaultMutableTreeNode(new ResultView(item.getText(), item::doClick)));
                }
            }
            for (String element : elementNames(compute)) {
                DefaultMutableTreeNode elementNode = new DefaultMutableTreeNode(element);
                for (int i = 0; i < ELEMENT_VIEWS.length; i += 2) {
                    String view = ELEMENT_VIEWS[i];
                    if (type == ComponentType.FREQUENCY_ANALYSIS && !view.equals("SummaryTable")) {
                        // a frequency analysis keeps its elements' peak flows, no series: their curves only
                        continue;
                    }
                    elementNode.add(new DefaultMutableTreeNode(new ResultView(Messages.getString(ELEMENT_VIEWS[i + 1]),
                            () -> Hms.hmsDialogManager().showResults(view, compute.getComponentType(), compute.getName(),
                                    List.of(element)))));
                }
                node.add(elementNode);
            }
            root.add(node);
        }
        resultsTree.setModel(new DefaultTreeModel(root));
        resultsTree.expandRow(0);
    }

    /** Views of an element's results: the view's name, then its label's key. */
    private static final String[] ELEMENT_VIEWS = {"Graph", "RM_ElementGraph_L", "SummaryTable", "RM_ElementSummary_L",
        "TimeSeriesTable", "RM_ElementTimeSeries_L"};

    /** The names of the elements of the compute's basin; none when the compute has no basin. */
    private List<String> elementNames(ComputeResult compute) {
        Project project = projectManager.project();
        String basinName = compute.getBasinName();
        BasinModel model = project == null || basinName == null ? null : project.getBasinProxy(basinName);
        if (model == null) {
            return List.of();
        }
        try {
            return new ArrayList<>(model.acquire().getElementNames());
        } finally {
            model.release();
        }
    }

    /**
     * A name for the parameter-value tables of a trial's chain: the trial's name, else it with the
     * first number after it whose first table ("name (1)") is free.
     */
    private static String freeTableName(String trialName) {
        String name = trialName;
        for (int n = 2; ModelRegistry.getPairedDataManager().getData(name + " (1)",
                PairedDataType.PARAMETER_VALUE) != null; n++) {
            name = trialName + " " + n;
        }
        return name;
    }

    /** Opens the result view at the end of the path, when it ends at one. */
    void openResult(TreePath path) {
        if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof ResultView view) {
            view.open().run();
        }
    }

    /** A result view in the results tree: its label and what opens it. */
    private record ResultView(String label, Runnable open) {
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The component selected in the component tree shows its editor below the trees (see
     * ExplorerController.editorOf); a selection without one leaves the area empty.
     */
    private void showSelectedEditor() {
        leaveEditor();
        editorPanel.removeAll();
        TreePath path = controller.getProjectTree().getSelectionPath();
        ExplorerController.Editor editor = path == null ? null : controller.editorOf(path);
        if (editor != null) {
            showEditor(editor.kind(), editor.modelName(), editor.view());
        } else {
            editorPanel.revalidate();
            editorPanel.repaint();
        }
    }

    /**
     * Before a compute or before File > Save writes the project, the editor panel shown applies
     * the edits it holds and an element editor window open on the desktop (EditorFrame) saves its
     * edits, as when it closes.
     */
    public void applyEditor() {
        applyShownEditor();
        for (JInternalFrame frame : Hms.hmsFrame().getDesktop().getFrames()) {
            if (frame instanceof EditorFrame editor) {
                editor.getEditor().save();
            }
        }
    }

    /**
     * The editor panel shown (an AbstractEditorPanel, such as the 2-D connection's, a basin's
     * sediment properties, or a met model's MetModelPanel) applies the edits it holds, as before
     * another editor takes its place.
     */
    private void applyShownEditor() {
        for (Component shown : editorPanel.getComponents()) {
            Component view = shown instanceof JScrollPane scroll ? scroll.getViewport().getView() : shown;
            if (view instanceof AbstractEditorPanel panel && panel.isReady()) {
                if (panel.hasUnsavedChanges(ModelEvent.MODIFIED_QUERY)) {
                    panel.apply();
                }
            } else if (view instanceof BasinPanel panel) {
                panel.save();
            } else if (view instanceof BaseMetPanel panel) {
                panel.save();
            }
        }
    }

    /** The editor panel shown applies the edits it holds and lets go of its model before another editor takes its place. */
    private void leaveEditor() {
        applyShownEditor();
        for (Component shown : editorPanel.getComponents()) {
            Component view = shown instanceof JScrollPane scroll ? scroll.getViewport().getView() : shown;
            if (view instanceof AbstractEditorPanel panel && panel.isReady()) {
                panel.release();
            } else if (view instanceof BasinPanel panel) {
                panel.dispose();
            }
        }
    }

    /** An uncertain parameter selected in the compute tree shows its editor below the trees. */
    private void showComputeEditor() {
        TreePath path = controller.getComputeTree().getSelectionPath();
        ExplorerController.Editor editor = path == null ? null : controller.editorOf(path);
        if (editor != null) {
            showEditor(editor.kind(), editor.modelName(), editor.view());
        }
    }

    /** The project the explorer shows (the engine's open project); null when none is open. */
    public Project getProject() {
        return projectManager.project();
    }

    /** Rebuilds the trees for the engine's open project; empty trees when none is open. */
    public void reload() {
        controller.refreshProjects();
    }

    /**
     * Whether the explorer takes input: a window opened over it from its popup makes it inactive
     * (its tabs and trees are disabled) until the window closes; when no modal window opens, it
     * is active again once the popup's action is done.
     */
    public void setActive(boolean active) {
        tabbedPane.setEnabled(active);
        for (int i = 0; i < TAB_KEYS.length; i++) {
            getTree(i).setEnabled(active);
        }
        if (!active) {
            SwingUtilities.invokeLater(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog d && d.isModal() && d.isShowing()) {
                        return;
                    }
                }
                setActive(true);
            });
        }
    }
}
