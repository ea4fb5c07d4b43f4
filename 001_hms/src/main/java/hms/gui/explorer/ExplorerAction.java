/*
 * Base for explorer actions built on Swing's AbstractAction: the constructor passes the display
 * name to the superclass. The static helpers give subclasses short routes to the explorer panel,
 * its project, its project tree and its view mode. Each helper goes through Hms.hmsFrame() on
 * every call, so it returns what the frame's explorer panel holds at that moment, not a cached
 * value.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.model.Project;

import javax.swing.AbstractAction;

/**
 * This class is the base class for all actions that will be performed in
 * the explorer.  It provides various convenience methods for all of its
 * subclasses as well.
 */
public abstract class ExplorerAction extends AbstractAction {
  /**
   * Creates a new action with the given name.
   */
  public ExplorerAction(String actionName) {
    super(actionName);
  }

  /**
   * Returns the explorer panel associated with the HMS frame.
   *
   * @return the explorer panel
   */
  protected static ExplorerPane getExplorerPanel() {
    return Hms.hmsFrame().getExplorer();
  }

  /**
   * Returns the open project in the project explorer.
   *
   * @return the project model opened in the explorer
   */
  protected static Project getProject() {
    return Hms.hmsFrame().getExplorer().getProject();
  }

  /**
   * Returns the tree associated with the explorer panel of the HMS frame.
   *
   * @return the tree in the explorer panel
   */
  protected static ProjectTree getTree() {
    return getExplorerPanel().getProjectTree();
  }

  /**
   * Returns the explorer view mode that is currently active,
   * as a constant representing the view mode.
   * @return  the explorer view mode
   */
  protected static int getViewMode() {
    return getExplorerPanel().getViewMode();
  }
}
