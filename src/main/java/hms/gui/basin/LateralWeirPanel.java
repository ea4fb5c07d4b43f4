package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.LateralWeirDiverter;

/**
 * The divert tab of a diversion with the lateral weir method: the weir's length, crest elevation
 * and coefficient, and the names of its rating and tailwater tables.
 */
@SuppressWarnings("serial")
public class LateralWeirPanel extends DivertMethodPanel {

    public LateralWeirPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
        if (diversion.disableRouting() instanceof LateralWeirDiverter weir) {
            addField(Messages.getString("ElementDiversion_WeirLength_L"), () -> valueText(weir.getLengthRecord()), weir::setLength);
            addField(Messages.getString("ElementDiversion_WeirElevation_L"), () -> valueText(weir.getElevationRecord()), weir::setElevation);
            addField(Messages.getString("ElementDiversion_WeirCoefficient_L"), () -> valueText(weir.getCoefficientRecord()), weir::setCoefficient);
            addField(Messages.getString("ElementDiversion_RatingTable_L"), () -> text(weir.getDiverterTableName()), weir::setDiverterTableName);
            addField(Messages.getString("ElementDiversion_TailwaterTable_L"), () -> text(weir.getTailwaterTableName()), weir::setTailwaterTableName);
        }
    }

    private static String text(String name) {
        return name == null ? "" : name;
    }
}
