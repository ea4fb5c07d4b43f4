package hms.gui.basin;

import hms.Category;
import hms.Dimension2;
import hms.Messages;
import hms.ParamRange;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.GageRelease;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.OvertopBreach;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.RatingCurveSpillwayStructure;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.MonthlyEvaporation;
import hms.model.basin.sediment.DamSeepage;
import java.util.Objects;

/**
 * The tab of a reservoir structure that no outlet editor shows: a spillway's or level dam top's
 * crest (its elevation, length and coefficient in Q = C L H^1.5), a rating curve spillway's stage-flow
 * table, a head-discharge pump's number of pumps, on and off elevations and head-discharge table, an
 * additional release's discharge gage, an overtop breach's trigger, top and bottom elevations, bottom
 * width, side slopes and development time; the dam seepage's tables; or the pool's monthly evaporation rates.
 */
@SuppressWarnings("serial")
public class StructurePanel extends ParameterPanel {

    public StructurePanel(Reservoir reservoir, Basin basin, HydraulicStructure structure) {
        setEdited(reservoir);
        String length = new ParamRange(Dimension2.LENGTH_MEDIUM, reservoir.getUnitSystem()).getUnits();
        if (structure instanceof Weir weir) {
            addField(Messages.getString("ElementReservoir_CrestElevation_L"), length, () -> text(weir.getCrestElevation()), t -> setNumber(t, weir::setCrestElevation));
            addField(Messages.getString("ElementReservoir_CrestLength_L"), length, () -> text(weir.getLength()), t -> setNumber(t, weir::setLength));
            addField(Messages.getString("ElementReservoir_CrestCoefficient_L"), reservoir.getUnitSystem() == 1 ? "FT^0.5/S" : "M^0.5/S", () -> text(weir.getCoefficient()), t -> setNumber(t, weir::setCoefficient));
        } else if (structure instanceof RatingCurveSpillwayStructure spillway) {
            addField(Messages.getString("ElementReservoir_SpillwayRatingCurve_L"), spillway.getRatingSpillway()::getCurveName, t -> {
                spillway.getRatingSpillway().setCurveName(t);
                return 0;
            });
        } else if (structure instanceof Pump station) {
            HeadDischargePump pump = station.getPump();
            addField(Messages.getString("ElementReservoir_PumpNumber_L"), () -> Integer.toString(pump.getPumpCount()),
                    t -> setNumber(t, v -> pump.setPumpCount((int) v)));
            addField(Messages.getString("ElementReservoir_PumpOnElevation_L"), length, () -> text(pump.getOnElevation()), t -> setNumber(t, pump::setOnElevation));
            addField(Messages.getString("ElementReservoir_PumpOffElevation_L"), length, () -> text(pump.getOffElevation()), t -> setNumber(t, pump::setOffElevation));
            addField(Messages.getString("ElementReservoir_HeadDischargeTable_L"), () -> Objects.toString(pump.getTableName(), ""), t -> {
                pump.setTableName(t);
                return 0;
            });
        } else if (structure instanceof GageRelease release) {
            addField(Messages.getString("ElementReservoir_ReleaseGage_L"), () -> Objects.toString(release.getGageName(), ""), t -> {
                release.setGageName(t);
                return 0;
            });
        } else if (structure instanceof OvertopBreach breach) {
            addField(Messages.getString("ElementReservoir_BreachTriggerElevation_L"), length, () -> text(breach.getTriggerElevation()), t -> setNumber(t, breach::setTriggerElevation));
            addField(Messages.getString("ElementReservoir_BreachTopElevation_L"), length, () -> text(breach.getTopElevation()), t -> setNumber(t, breach::setTopElevation));
            addField(Messages.getString("ElementReservoir_BreachBottomElevation_L"), length, () -> text(breach.getBottomElevation()), t -> setNumber(t, breach::setBottomElevation));
            addField(Messages.getString("ElementReservoir_BreachBottomWidth_L"), length, () -> text(breach.getBottomWidth()), t -> setNumber(t, breach::setBottomWidth));
            addField(Messages.getString("ElementReservoir_BreachLeftSlope_L"), () -> text(breach.getLeftSlope()), t -> setNumber(t, breach::setLeftSlope));
            addField(Messages.getString("ElementReservoir_BreachRightSlope_L"), () -> text(breach.getRightSlope()), t -> setNumber(t, breach::setRightSlope));
            addField(Messages.getString("ElementReservoir_BreachDevelopmentTime_L"), () -> text(breach.getDevelopmentHours()), t -> setNumber(t, breach::setDevelopmentHours));
        }
    }

    /** The tab of a reservoir's monthly evaporation: the rate of each month, January first. */
    public StructurePanel(Reservoir reservoir, Basin basin, MonthlyEvaporation evaporation) {
        setEdited(reservoir);
        for (int m = 0; m < 12; m++) {
            int month = m;
            addField(Messages.getString("Month_" + (m + 1)), () -> evaporation.getRates()[month].toString(),
                    t -> evaporation.setRate(t, month));
        }
    }

    /** The tab of a reservoir's dam seepage: its pool-to-tailwater and tailwater-to-pool stage-flow tables. */
    public StructurePanel(Reservoir reservoir, Basin basin, DamSeepage seepage) {
        setEdited(reservoir);
        addField(Messages.getString("ElementReservoir_SeepagePoolTable_L"), seepage::getPoolTableName, t -> {
            seepage.setPoolTableName(t);
            return 0;
        });
        addField(Messages.getString("ElementReservoir_SeepageTailwaterTable_L"), seepage::getTailwaterTableName, t -> {
            seepage.setTailwaterTableName(t);
            return 0;
        });
    }

    /** The value as its field shows it: empty when unset (not a number, or the store's missing value). */
    private static String text(double value) {
        return Double.isNaN(value) || value == -Float.MAX_VALUE ? "" : Double.toString(value);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
