package hms.gui.explorer;

import hms.model.basin.subbasin.RoutingComponent;
import hms.model.basin.subbasin.SubbasinAdapter;

import javax.swing.SwingUtilities;

/**
 * Listens for subbasin model events
 */
class ExplorerSubbasinListener extends SubbasinAdapter {

    /** Current basin element being listened to */
    private final RoutingComponent basinElement;

    /** Id of the basin element */
    private final String elementId;

    /** Name of the basin */
    private final String basinName;

    /**
     * Initializes a new instance of this class.
     *
     * @param bem basin element associated with this instance
     */
    ExplorerSubbasinListener(RoutingComponent bem) {
        super(bem);
        basinElement = bem;
        // Element id and basin name are captured once; the element and its basin must be available
        // at construction.
        elementId = bem.getElementId();
        basinName = bem.getElement().getBasin().name();
    }

    /**
     * Returns the basin name
     *
     * @return basin name
     */
    public String getBasinName() {
        return basinName;
    }

    /**
     * Returns the element id
     *
     * @return element id
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * Responds to change in excess method.
     *
     * @param excessId new excess method
     */
    @Override
    public void excessMethodChanged(String excessId) {
        // Uses the basin name captured at construction but reads the element id afresh on each
        // event; the task runs later on the Swing event thread.
        SwingUtilities.invokeLater(new UpdateExcessNodeTask(basinName, basinElement.getElementId(), excessId));
    }

    /**
     * Responds to change in run off method.
     *
     * @param rod new run off method
     */
    @Override
    public void runoffMethodChanged(String rod) {
        // Same as excessMethodChanged: captured basin name, current element id.
        SwingUtilities.invokeLater(new UpdateRunoffNodeTask(basinName, basinElement.getElementId(), rod));
    }
}
