package hms.gui.explorer;

import hms.Hms;

/**
 * Renames an element's node under its basin model's node of the component tree, on the event
 * thread (BasinExplorerListener queues it when the basin renames an element); the node keeps its
 * place, its children and its selection. The results tab lists the element under its new name.
 */
public class ElementRenameTask extends ExplorerTask {
    private final String basinName;
    private final String oldName;
    private final String newName;

    public ElementRenameTask(String basinName, String oldName, String newName) {
        this.basinName = basinName;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void run() {
        getPanel().getController().renameElementNode(basinName, oldName, newName);
        Hms.hmsFrame().refreshResultsMenu();
    }
}
