/*
 * Adapts rows of subbasin snow parameters to a 21-column table in which every cell is a String. A
 * column's index selects the SubbasinRow getter, setter and validity check it uses, and
 * setValueAt, getValueAt and isCellValid all use one index mapping. The order of columnNames fixes
 * those indices. setValueAt drops text that is not a number in a number column. isCellEditable
 * opens the fixed-value, pattern and rate-table columns only when the method chosen in the same
 * row selects them, and column 0, the subbasin name, is read only.
 */
package hms.gui.met.table;

import hms.Messages;
import hms.model.met.snow.DryMeltRateMethod;
import hms.model.met.snow.GroundMeltMethod;
import hms.model.met.snow.WetMeltRateMethod;

import java.util.Set;

/**
 * Manages all of the data for the Snow Parameter Table.
 */
public class SnowParamTableModel extends MetTableModel {

    /** The columns of numbers: rates, temperatures, limits, factors and the liquid water capacity. */
    private static final Set<Integer> NUMERIC_COLUMNS = Set.of(1, 2, 3, 4, 5, 7, 9, 13, 14, 16, 17, 19);

    /**
     * Constructs a new instance of the snow params table model.
     *
     * @param factory the model factory
     */
    SnowParamTableModel(MetTableModelFactory factory) {
        // The base constructor runs first; meteorology, tested just below, and rows, read by every
        // accessor, are inherited fields.
        super(factory);

        // Twenty-one String classes, one per column, so number cells also hold text and are
        // checked as text in setValueAt rather than by type.
        columnClasses = new Class<?>[]{
                String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class,
                String.class};

        // The unit system changes only the header text: 1 gives the _Usc keys, any other value the
        // _Metric keys. Both arrays hold 21 entries in the same order, so every index below holds
        // for either; SnowParamTable finds columns by these strings and uses the same test.
        if (meteorology.getUnitSystem() == 1) {
            columnNames = new String[]{
                    Messages.getString("Global_TI_Subbasin"),
                    Messages.getString("Global_TI_Lapse_Usc"),
                    Messages.getString("Global_TI_PrecipIndex_Usc"),
                    Messages.getString("Global_TI_PxTemperature_Usc"),
                    Messages.getString("Global_TI_BaseTemperature_Usc"),
                    Messages.getString("Global_TI_MrAtiDecayFactor"),
                    Messages.getString("Global_TI_WetMeltMethod"),
                    Messages.getString("Global_TI_RainMeltRate_Usc"),
                    Messages.getString("Global_TI_WetRatePttn"),
                    Messages.getString("Global_TI_DryMeltPrecipLimit_Usc"),
                    Messages.getString("Global_TI_DryMeltMethod"),
                    Messages.getString("Global_TI_MrAtiMeltRateTable"),
                    Messages.getString("Global_TI_DryRatePttn"),
                    Messages.getString("Global_TI_DryRate_Usc"),
                    Messages.getString("Global_TI_CcAtiSnowLimit_Usc"),
                    Messages.getString("Global_TI_MrAtiColdRateTable"),
                    Messages.getString("Global_TI_CcAtiDecayFactor"),
                    Messages.getString("Global_TI_LiquidWaterCapacity"),
                    Messages.getString("Global_TI_GroundMeltMethod"),
                    Messages.getString("Global_TI_GroundMeltRate_Usc"),
                    Messages.getString("Global_TI_GroundPattern")
            };
        } else {
            columnNames = new String[]{
                    Messages.getString("Global_TI_Subbasin"),
                    Messages.getString("Global_TI_Lapse_Metric"),
                    Messages.getString("Global_TI_PrecipIndex_Metric"),
                    Messages.getString("Global_TI_PxTemperature_Metric"),
                    Messages.getString("Global_TI_BaseTemperature_Metric"),
                    Messages.getString("Global_TI_MrAtiDecayFactor"),
                    Messages.getString("Global_TI_WetMeltMethod"),
                    Messages.getString("Global_TI_RainMeltRate_Metric"),
                    Messages.getString("Global_TI_WetRatePttn"),
                    Messages.getString("Global_TI_DryMeltPrecipLimit_Metric"),
                    Messages.getString("Global_TI_DryMeltMethod"),
                    Messages.getString("Global_TI_MrAtiMeltRateTable"),
                    Messages.getString("Global_TI_DryRatePttn"),
                    Messages.getString("Global_TI_DryRate_Metric"),
                    Messages.getString("Global_TI_CcAtiSnowLimit_Metric"),
                    Messages.getString("Global_TI_MrAtiColdRateTable"),
                    Messages.getString("Global_TI_CcAtiDecayFactor"),
                    Messages.getString("Global_TI_LiquidWaterCapacity"),
                    Messages.getString("Global_TI_GroundMeltMethod"),
                    Messages.getString("Global_TI_GroundMeltRate_Metric"),
                    Messages.getString("Global_TI_GroundPattern")
            };
        }
    }

    /**
     * Writes an edited cell back to its row. Only columns 1 to 20 have a setter, so a write to
     * column 0 or to an index above 20 gets past the number check and then does nothing.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        SubbasinRow subbasin = (SubbasinRow) rows.get(rowIndex);

        // Text that is no number leaves a numeric cell as it was; an empty cell is taken.
        if (NUMERIC_COLUMNS.contains(columnIndex) && !((String) value).isBlank()
                && !SubbasinRow.isNumber((String) value)) {
            // Example: in column 3, text that SubbasinRow.isNumber rejects returns here and the
            // cell keeps its old value, while "" or "   " goes on to setPxTemperature as it is. In
            // a text column such as 8, no check is made. The value is cast to String before the
            // check.
            return;
        }
        // Each branch hands the raw string to one row setter; keep this index mapping in step with
        // getValueAt, isCellValid, isCellEditable and NUMERIC_COLUMNS.
        if (1 == columnIndex) {
            subbasin.setLapseRate((String) value);
        } else if (2 == columnIndex) {
            subbasin.setPrecipIndex((String) value);
        } else if (3 == columnIndex) {
            subbasin.setPxTemperature((String) value);
        } else if (4 == columnIndex) {
            subbasin.setBaseTemperature((String) value);
        } else if (5 == columnIndex) {
            subbasin.setMeltDecayFactor((String) value);
        } else if (6 == columnIndex) {
            subbasin.setWetMeltMethod((String) value);
        } else if (7 == columnIndex) {
            subbasin.setRainMeltRate((String) value);
        } else if (8 == columnIndex) {
            subbasin.setWetRatePattern((String) value);
        } else if (9 == columnIndex) {
            subbasin.setDryMeltPrecipLimit((String) value);
        } else if (10 == columnIndex) {
            subbasin.setDryMeltMethod((String) value);
        } else if (11 == columnIndex) {
            // Columns 11 and 15 name rate tables and columns 8, 12 and 20 name patterns; they are
            // plain strings here, and SubbasinDataListener clears or renames them by name when
            // that paired data is removed or renamed.
            subbasin.setMeltRateTable((String) value);
        } else if (12 == columnIndex) {
            subbasin.setDryRatePattern((String) value);
        } else if (13 == columnIndex) {
            subbasin.setDryRate((String) value);
        } else if (14 == columnIndex) {
            subbasin.setSnowLimit((String) value);
        } else if (15 == columnIndex) {
            subbasin.setColdRateTable((String) value);
        } else if (16 == columnIndex) {
            subbasin.setColdDecayFactor((String) value);
        } else if (17 == columnIndex) {
            subbasin.setLiquidWaterCapacity((String) value);
        } else if (18 == columnIndex) {
            subbasin.setGroundMeltMethod((String) value);
        } else if (19 == columnIndex) {
            subbasin.setGroundMeltRate((String) value);
        } else if (20 == columnIndex) {
            subbasin.setGroundPattern((String) value);
        }
    }

    /**
     * Reads a cell by the same index mapping as setValueAt; column 0 gives the subbasin name,
     * which has no setter.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SubbasinRow subbasin = (SubbasinRow) rows.get(rowIndex);

        if (0 == columnIndex) {
            return subbasin.getSubbasinName();
        } else if (1 == columnIndex) {
            return subbasin.getLapseRate();
        } else if (2 == columnIndex) {
            return subbasin.getPrecipIndex();
        } else if (3 == columnIndex) {
            return subbasin.getPxTemperature();
        } else if (4 == columnIndex) {
            return subbasin.getBaseTemperature();
        } else if (5 == columnIndex) {
            return subbasin.getMeltDecayFactor();
        } else if (6 == columnIndex) {
            return subbasin.getWetMeltMethod();
        } else if (7 == columnIndex) {
            return subbasin.getRainMeltRate();
        } else if (8 == columnIndex) {
            return subbasin.getWetRatePattern();
        } else if (9 == columnIndex) {
            return subbasin.getDryMeltPrecipLimit();
        } else if (10 == columnIndex) {
            return subbasin.getDryMeltMethod();
        } else if (11 == columnIndex) {
            return subbasin.getMeltRateTable();
        } else if (12 == columnIndex) {
            return subbasin.getDryRatePattern();
        } else if (13 == columnIndex) {
            return subbasin.getDryRate();
        } else if (14 == columnIndex) {
            return subbasin.getSnowLimit();
        } else if (15 == columnIndex) {
            return subbasin.getColdRateTable();
        } else if (16 == columnIndex) {
            return subbasin.getColdDecayFactor();
        } else if (17 == columnIndex) {
            return subbasin.getLiquidWaterCapacity();
        } else if (18 == columnIndex) {
            return subbasin.getGroundMeltMethod();
        } else if (19 == columnIndex) {
            return subbasin.getGroundMeltRate();
        } else if (20 == columnIndex) {
            return subbasin.getGroundPattern();
        }

        // Any index outside 0 to 20 reads as null.
        return null;
    }

    /**
     * Reports whether a cell's current value passes its row's check, using the same index mapping;
     * column 0 always gives false.
     */
    @Override
    public boolean isCellValid(int rowIndex, int columnIndex) {
        SubbasinRow subbasin = (SubbasinRow) rows.get(rowIndex);

        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return subbasin.isLapseRateValid();
        } else if (2 == columnIndex) {
            return subbasin.isPrecipIndexValid();
        } else if (3 == columnIndex) {
            return subbasin.isPxTemperatureValid();
        } else if (4 == columnIndex) {
            return subbasin.isBaseTemperatureValid();
        } else if (5 == columnIndex) {
            return subbasin.isMeltDecayFactorValid();
        } else if (6 == columnIndex) {
            return subbasin.isWetMeltMethodValid();
        } else if (7 == columnIndex) {
            return subbasin.isRainMeltRateValid();
        } else if (8 == columnIndex) {
            return subbasin.isWetRatePatternValid();
        } else if (9 == columnIndex) {
            return subbasin.isDryMeltPrecipLimitValid();
        } else if (10 == columnIndex) {
            return subbasin.isDryMeltMethodValid();
        } else if (11 == columnIndex) {
            return subbasin.isMeltRateTableValid();
        } else if (12 == columnIndex) {
            return subbasin.isDryRatePatternValid();
        } else if (13 == columnIndex) {
            return subbasin.isDryRateValid();
        } else if (14 == columnIndex) {
            return subbasin.isSnowLimitValid();
        } else if (15 == columnIndex) {
            return subbasin.isColdRateTableValid();
        } else if (16 == columnIndex) {
            return subbasin.isColdDecayFactorValid();
        } else if (17 == columnIndex) {
            return subbasin.isLiquidWaterCapacityValid();
        } else if (18 == columnIndex) {
            return subbasin.isGroundMeltMethodValid();
        } else if (19 == columnIndex) {
            return subbasin.isGroundMeltRateValid();
        } else if (20 == columnIndex) {
            return subbasin.isGroundPatternValid();
        }

        // An index outside 0 to 20 has no check and counts as valid.
        return true;
    }

    /**
     * Controls editability of the table's cells.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // disable first column: subbasin column name
        if (columnIndex == 0) {
            return false;
        }

        // The row's three method strings are read on every call, with no stored state, so picking
        // a new method in column 6, 10 or 18 changes which columns are editable on the very next
        // query.
        SubbasinRow row = (SubbasinRow) rows.get(rowIndex);

        // disable the fixed value and the pattern columns
        // unless their wet melt rate method is currently selected
        WetMeltRateMethod wetRateMethod =
                WetMeltRateMethod.fromDisplayString(row.getWetMeltMethod());
        // Column 7, the rain melt rate, opens only under FIXED_VALUE, and column 8, the wet rate
        // pattern, only under ANNUAL_PATTERN; any other wet method closes both. Example: a row
        // whose wet method maps to FIXED_VALUE gets column 7 editable and column 8 closed.
        if ((columnIndex == 7 &&
                wetRateMethod != WetMeltRateMethod.FIXED_VALUE)
                ||
                (columnIndex == 8 &&
                        wetRateMethod != WetMeltRateMethod.ANNUAL_PATTERN)) {
            return false;
        }

        // disable the various dry melt rate method columns
        // if the column's corresponding melt method is not selected
        DryMeltRateMethod dryRateMethod =
                DryMeltRateMethod.fromDisplayString(row.getDryMeltMethod());

        // At most one of the three dry melt columns is open: 11, the melt rate table, for
        // ATI_FUNCTION; 12, the dry rate pattern, for ANNUAL_PATTERN; 13, the dry rate, for
        // FIXED_VALUE. Example: under ANNUAL_PATTERN, columns 11 and 13 return false here, while
        // 12 passes on and ends editable. Column 9, the dry melt precipitation limit, does not
        // depend on the dry method.
        if (
                (columnIndex == 11 &&
                        dryRateMethod != DryMeltRateMethod.ATI_FUNCTION)
                        ||
                        (columnIndex == 12 &&
                                dryRateMethod != DryMeltRateMethod.ANNUAL_PATTERN)
                        ||
                        (columnIndex == 13 &&
                                dryRateMethod != DryMeltRateMethod.FIXED_VALUE)
        ) {
            return false;
        }

        // disable either one of the ground melt option columns
        // based on the current selection
        GroundMeltMethod groundMeltMethod =
                GroundMeltMethod.fromDisplayString(row.getGroundMeltMethod());

        // Column 19, the ground melt rate, needs FIXED_VALUE, and column 20, the ground pattern,
        // needs ANNUAL_PATTERN. Because of the short circuit, equals is called on groundMeltMethod
        // only for those two columns.
        if (
                (columnIndex == 19 &&
                        !groundMeltMethod.equals(GroundMeltMethod.FIXED_VALUE))
                        ||
                        (columnIndex == 20 &&
                                !groundMeltMethod.equals(GroundMeltMethod.ANNUAL_PATTERN))
        ) {
            return false;
        }

        // otherwise, the cell is editable
        return true;
    }
}
