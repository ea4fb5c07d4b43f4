/*
 * Adapts MetRecord rows to a table model. Column 0 is the subbasin name and each later column is
 * one month's rate or coefficient. Cells are read and written through two parallel lists of method
 * references, indexed by column minus one. The constructor fills the inherited columnClasses and
 * columnNames arrays, sized from GETTERS, and picks the rate label from the met model's unit
 * system. Only the value columns are editable and checked.
 */
package hms.gui.met.table;

import hms.Messages;

import java.time.Month;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Manages the data of the monthly evapotranspiration table: one row per subbasin (a
 * {@link MetRecord}), its name and then, for each month from January to December, the rate and
 * the coefficient. Every cell holds a String.
 */
public class MonthlyEvapTableModel extends MetTableModel {

    /** The rate and coefficient of each month, January first: rate, coefficient, rate, ... */
    private static final List<Function<MetRecord, String>> GETTERS = List.of(
            MetRecord::getJanRate, MetRecord::getJanCoefficient,
            MetRecord::getFebRate, MetRecord::getFebCoefficient,
            MetRecord::getMarRate, MetRecord::getMarCoefficient,
            MetRecord::getAprRate, MetRecord::getAprCoefficient,
            MetRecord::getMayRate, MetRecord::getMayCoefficient,
            MetRecord::getJunRate, MetRecord::getJunCoefficient,
            MetRecord::getJulRate, MetRecord::getJulCoefficient,
            MetRecord::getAugRate, MetRecord::getAugCoefficient,
            MetRecord::getSepRate, MetRecord::getSepCoefficient,
            MetRecord::getOctRate, MetRecord::getOctCoefficient,
            MetRecord::getNovRate, MetRecord::getNovCoefficient,
            MetRecord::getDecRate, MetRecord::getDecCoefficient);

    /**
     * Must match GETTERS in order and length: the setter at index i writes the field the getter at
     * index i reads. A mismatch would send an edit into another month's cell.
     */
    private static final List<BiConsumer<MetRecord, String>> SETTERS = List.of(
            MetRecord::setJanRate, MetRecord::setJanCoefficient,
            MetRecord::setFebRate, MetRecord::setFebCoefficient,
            MetRecord::setMarRate, MetRecord::setMarCoefficient,
            MetRecord::setAprRate, MetRecord::setAprCoefficient,
            MetRecord::setMayRate, MetRecord::setMayCoefficient,
            MetRecord::setJunRate, MetRecord::setJunCoefficient,
            MetRecord::setJulRate, MetRecord::setJulCoefficient,
            MetRecord::setAugRate, MetRecord::setAugCoefficient,
            MetRecord::setSepRate, MetRecord::setSepCoefficient,
            MetRecord::setOctRate, MetRecord::setOctCoefficient,
            MetRecord::setNovRate, MetRecord::setNovCoefficient,
            MetRecord::setDecRate, MetRecord::setDecCoefficient);

    MonthlyEvapTableModel(MetTableModelFactory factory) {
        super(factory);

        // One name column plus one per getter: 1 + 24 = 25 columns.
        columnClasses = new Class<?>[1 + GETTERS.size()];
        columnNames = new String[1 + GETTERS.size()];
        columnClasses[0] = String.class;
        columnNames[0] = Messages.getString("Global_TI_Subbasin");
        // Unit system 1 picks the USC rate label; any other value picks the metric label.
        String rate = Messages.getString(meteorology.getUnitSystem() == 1
                ? "Global_MonthlyEvap_Rate_Usc" : "Global_MonthlyEvap_Rate_Metric");
        String coefficient = Messages.getString("Global_MonthlyEvap_Coefficient");
        for (Month month : Month.values()) {
            // Pairs are placed by month ordinal, so January (0) fills columns 1 and 2 and December
            // (11) fills 23 and 24. This matches the GETTERS index column - 1.
            int column = 1 + 2 * month.ordinal();
            // Month.getValue is 1-based, so the keys run from Month_1 to Month_12.
            String name = Messages.getString("Month_" + month.getValue());
            columnClasses[column] = String.class;
            columnClasses[column + 1] = String.class;
            columnNames[column] = name + " " + rate;
            columnNames[column + 1] = name + " " + coefficient;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each row is cast to MetRecord, so a row of any other type fails here.
        MetRecord row = (MetRecord) rows.get(rowIndex);
        if (columnIndex == 0) {
            return row.getName();
        }
        // Column c reads GETTERS index c - 1, so column 4 reads index 3, February's coefficient.
        return GETTERS.get(columnIndex - 1).apply(row);
    }

    /** The subbasin name in column 0 is not written. */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex > 0) {
            // The value is cast to String, the class every column declares. Writes to column 0 are
            // ignored.
            SETTERS.get(columnIndex - 1).accept((MetRecord) rows.get(rowIndex), (String) value);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Keeps the name column read-only, matching setValueAt ignoring it.
        return columnIndex > 0;
    }

    /** A rate or coefficient must be a number. */
    @Override
    public boolean isCellValid(int rowIndex, int columnIndex) {
        // Column 0 passes unchecked. Other cells pass only when isNumber can parse their trimmed
        // text; null or non-numeric text fails.
        return columnIndex == 0 || SubbasinRow.isNumber((String) getValueAt(rowIndex, columnIndex));
    }
}
