package hms.gui.basin;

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
            addField("Length", () -> valueText(weir.getLengthRecord()), weir::setLength);
            addField("Elevation", () -> valueText(weir.getElevationRecord()), weir::setElevation);
            addField("Coefficient", () -> valueText(weir.getCoefficientRecord()), weir::setCoefficient);
            addField("Rating Table", () -> text(weir.getDiverterTableName()), weir::setDiverterTableName);
            addField("Tailwater Table", () -> text(weir.getTailwaterTableName()), weir::setTailwaterTableName);
        }
    }

    private static String text(String name) {
        return name == null ? "" : name;
    }
}
