package hms.gui.basin.discretization;

import hms.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The linear reservoir baseflow table (also listing mesh interflow subbasins): the subbasin name,
 * then the initial flow, storage coefficient and reservoir count of groundwater layers 1 and 2,
 * one LinearReservoirRow per subbasin. The initial flows carry the units of the basin's unit
 * system (1 U.S. customary, else metric).
 */
public class LinearReservoirTableModel extends BasinTableModel {

    LinearReservoirTableModel(BasinTableModelBuilder builder) {
        super(builder);
        columnClasses = new Class[]{
            String.class, String.class, String.class, String.class, String.class, String.class, String.class
        };
        String units = basinManager.getUnitSystem() == 1 ? "_En" : "_SI";
        columnNames = new String[]{Messages.getString("Global_LinRes_Subbasin"),
            Messages.getString("Global_LinRes_GW1_Initial" + units),
            Messages.getString("Global_LinRes_GW1_Coefficient"),
            Messages.getString("Global_LinRes_GW1_Reservoirs"),
            Messages.getString("Global_LinRes_GW2_Initial" + units),
            Messages.getString("Global_LinRes_GW2_Coefficient"),
            Messages.getString("Global_LinRes_GW2_Reservoirs")};
    }

    /** The parameter names LinearReservoirRow.setParameter takes, in the order of columns 1 to 6. */
    @Override
    public List computeRowKeys() {
        return new ArrayList<>(Arrays.asList(LinearReservoirRow.KEYS));
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (column > 0) {
            ((LinearReservoirRow) rows.get(row)).setValue(column - 1, (String) aValue);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        LinearReservoirRow rowObject = (LinearReservoirRow) rows.get(row);
        return column == 0 ? rowObject.getKey() : rowObject.getValue(column - 1);
    }

    @Override
    public boolean isCellChanged(int row, int column) {
        return column > 0 && ((LinearReservoirRow) rows.get(row)).isChanged(column - 1);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column != 0;
    }
}
