/*
 * Builds a reach's routing tab on ReachRoutePanel and, for a modified Puls route, adds a choice
 * among the project's storage-outflow tables that reads and sets the route's table.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.kwave.ModifiedPulsRoute;
import hms.model.data.PairedDataType;
import java.util.Objects;

/** The routing tab of a reach with the modified Puls method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class ModifiedPulsPanel extends ReachRoutePanel {

    public ModifiedPulsPanel(Reach reach, Basin basin) {
        super(reach, basin);
        if (reach.getRoute() instanceof ModifiedPulsRoute puls) {
            // A route with no table set shows empty text rather than "null".
            addChoice(Messages.getString("ElementReach_StorageOutflowTable_L"), tableNames(PairedDataType.STORAGE_OUTFLOW_TABLE),
                    () -> Objects.toString(puls.getStorageOutflowTable(), ""), puls::setStorageOutflowTable);
        }
    }
}
