package hms.gui.explorer;

import hms.Hms;

/**
 * Base of the tasks that change the project explorer's trees on the event thread (queued with
 * SwingUtilities.invokeLater). The helpers reach the main window's explorer on every call, so a
 * task acts on the trees the explorer shows when it runs.
 */
public abstract class ExplorerTask implements Runnable {

    protected ExplorerTask() {
    }

    /** The main window's explorer pane. */
    protected static ExplorerPane getPanel() {
        return Hms.hmsFrame().getExplorer();
    }

    /** The tree of the project's components (basin, met, control, gage, grid, paired data, terrain ...). */
    protected static ProjectTree getProjectTree() {
        return getPanel().getProjectTree();
    }

    /** The component tree; the same tree as {@link #getProjectTree()}. */
    protected static ProjectTree getComponentTree() {
        return getPanel().getProjectTree();
    }

    /** The tree of the computes (runs, trials, analyses, forecasts). */
    protected static DepthAreaTree getComputeTree() {
        return getPanel().getComputeTree();
    }

    /** The compute tree, where the depth-area analyses are listed. */
    protected static DepthAreaTree getDepthAreaTree() {
        return getPanel().getComputeTree();
    }

    /** The tab the explorer shows: 0 components, 1 computes, 2 results. */
    protected static int getViewMode() {
        return getPanel().getViewMode();
    }

    /** The tab the explorer shows: 0 components, 1 computes, 2 results. */
    protected int getActiveTab() {
        return getPanel().getViewMode();
    }
}
