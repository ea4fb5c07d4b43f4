package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.Diverter;

/**
 * The divert tab of a diversion with the pump station method: the names of the station's rating
 * and tailwater tables.
 */
@SuppressWarnings("serial")
public class PumpPanel extends DivertMethodPanel {

    public PumpPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
        if (diversion.disableRouting() instanceof Diverter pump) {
            addField(Messages.getString("ElementDiversion_RatingTable_L"), () -> text(pump.getDiverterRatingTableName()), pump::setDiverterRatingTableName);
            addField(Messages.getString("ElementDiversion_TailwaterTable_L"), () -> text(pump.getTailwaterRatingTableName()),
                    pump::setTailwaterRatingTableName);
        }
    }

    private static String text(String name) {
        return name == null ? "" : name;
    }
}
