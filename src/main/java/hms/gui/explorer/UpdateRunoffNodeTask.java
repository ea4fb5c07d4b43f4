package hms.gui.explorer;

/**
 * A subbasin's transform method changed (ExplorerSubbasinListener): its node in the component tree is
 * brought up to date on the event thread.
 */
class UpdateRunoffNodeTask extends ExplorerTask {

    private final String basinName;
    private final String elementId;

    UpdateRunoffNodeTask(String basinName, String elementId, String method) {
        this.basinName = basinName;
        this.elementId = elementId;
    }

    @Override
    public void run() {
        getPanel().getController().updateTransformNode(basinName, elementId);
    }
}
