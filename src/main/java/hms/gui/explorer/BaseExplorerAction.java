package hms.gui.explorer;

/**
 * An explorer popup action that opens a window over the explorer: the explorer panel is the
 * component the window is placed on.
 */
public abstract class BaseExplorerAction extends ExplorerAction {

    public BaseExplorerAction(String actionName) {
        super(actionName);
    }

    /** The explorer panel of the main window. */
    protected static ExplorerPane getParentComponent() {
        return getExplorerPanel();
    }
}
