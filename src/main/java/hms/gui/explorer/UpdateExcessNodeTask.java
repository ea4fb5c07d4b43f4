package hms.gui.explorer;

/**
 * A subbasin's loss method changed (ExplorerSubbasinListener): its node in the component tree is
 * brought up to date on the event thread.
 */
class UpdateExcessNodeTask extends ExplorerTask {

    private final String basinName;
    private final String elementId;

    UpdateExcessNodeTask(String basinName, String elementId, String method) {
        this.basinName = basinName;
        this.elementId = elementId;
    }

    @Override
    public void run() {
        getPanel().getController().updateLossNode(basinName, elementId);
    }
}
