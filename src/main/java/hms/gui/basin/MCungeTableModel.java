package hms.gui.basin;

import hms.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Muskingum-Cunge routing table ({@link MCungeTable}): the reach name, then the
 * routing parameters in the order of the table's headers. The five paired-data columns (model
 * columns 18 to 22: cross section, elevation-discharge, -area, -width and -perimeter) hold the
 * full names of catalog tables, or {@link TableOptions#NONE}. Every column but the reach name can
 * be edited.
 */
public class MCungeTableModel extends ModelTable {

    private final List<Object[]> rows = new ArrayList<>();

    /**
     * @param unitSystem 1 for U.S. customary headers, otherwise SI (as {@link MCungeTable} picks)
     * @param rows one array per reach, reach name first, as many values as there are columns
     */
    public MCungeTableModel(int unitSystem, List<Object[]> rows) {
        super(columnNames(unitSystem));
        for (Object[] row : rows) {
            Object[] copy = new Object[getColumnCount()];
            System.arraycopy(row, 0, copy, 0, Math.min(row.length, copy.length));
            this.rows.add(copy);
        }
    }

    /** The headers, which {@link MCungeTable} looks its columns up by. */
    static String[] columnNames(int unitSystem) {
        String u = unitSystem == 1 ? "_En" : "_SI";
        return new String[] {
            Messages.get("Global_MCunge_Reach"),
            MCungeTable.INITIAL_TYPE,
            Messages.get(unitSystem == 1 ? "Global_MCunge_InitialDischarge_EN" : "Global_MCunge_InitialDischarge_SI"),
            Messages.get("Global_MCunge_Length" + u),
            Messages.get("Global_MCunge_ESlope" + u),
            Messages.get("Global_MCunge_ManningsN"),
            MCungeTable.TIME_SPACE,
            MCungeTable.SUBREACHES,
            MCungeTable.SUBINTERVAL,
            MCungeTable.INDEX,
            Messages.get("Global_MCunge_IndexQ" + u),
            Messages.get("Global_MCunge_IndexC" + u),
            MCungeTable.SHAPE,
            Messages.get("Global_MCunge_Diameter" + u),
            Messages.get("Global_MCunge_Width" + u),
            Messages.get("Global_MCunge_SideSlope" + u),
            Messages.get("Global_MCunge_LeftManningsN"),
            Messages.get("Global_MCunge_RightManningsN"),
            MCungeTable.CROSS_SECTION_TABLE,
            MCungeTable.ELEV_DISCHARGE_FUNCTION,
            MCungeTable.ELEV_AREA_FUNCTION,
            MCungeTable.ELEV_WIDTH_FUNCTION,
            MCungeTable.ELEV_PERIMETER_FUNCTION,
            Messages.get("Global_MCunge_Invert" + u)
        };
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column > 0;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        rows.get(row)[column] = value;
        fireTableCellUpdated(row, column);
    }
}
