package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the modified Puls method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class ModifiedPulsPanel extends ReachRoutePanel {

    public ModifiedPulsPanel(Reach reach, Basin basin) {
        super(reach, basin);
        if (reach.getRoute() instanceof hms.model.basin.kwave.ModifiedPulsRoute puls) {
            addChoice(Messages.getString("ElementReach_StorageOutflowTable_L"), tableNames(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE),
                    () -> java.util.Objects.toString(puls.getStorageOutflowTable(), ""), puls::setStorageOutflowTable);
        }
    }
}
