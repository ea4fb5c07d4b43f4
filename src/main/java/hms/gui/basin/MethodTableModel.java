package hms.gui.basin;

import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table of a subbasin's loss, transform or baseflow method or a reach's routing or channel loss
 * method that has no table of its own: a row per element using the method ({@link MethodRow}), a
 * column per parameter of the method, by its name; every parameter column is editable and the
 * calculator may set it.
 */
public class MethodTableModel extends ElementTableBase {

    /** The method's parameter names; none until the rows are given (the base builds the columns first). */
    private String[] parameters;

    /** The kind of the elements the rows stand for (the first column's header). */
    private ElementType elementType;

    MethodTableModel(final TableOwner owner, ElementType elementType) {
        super(owner);
        this.elementType = elementType;
        buildColumns();
    }

    @Override
    public void buildColumns() {
        if (parameters == null) {
            parameters = new String[0];
        }
        if (elementType == null) {
            elementType = ElementType.SUBBASIN;
        }
        columnNames = new String[parameters.length + 1];
        columnNames[0] = elementType.toString();
        System.arraycopy(parameters, 0, columnNames, 1, parameters.length);
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.buildColumns();
    }

    /** Shows the rows; the columns are the parameters of the method the rows' subbasins use. */
    @Override
    void setRows(List<SummaryRow> rows) {
        if (!rows.isEmpty()) {
            String[] names = ((MethodRow) rows.get(0)).getNames();
            if (!Arrays.equals(names, parameters)) {
                parameters = names;
                this.rows = rows;
                buildColumns();
            }
        }
        super.setRows(rows);
    }

    @Override
    public List<String> getParameterKeys() {
        return new ArrayList<>(Arrays.asList(parameters));
    }

    @Override
    public boolean isModified(int row, int col) {
        return col > 0 && ((MethodRow) rows.get(row)).isChanged(parameters[col - 1]);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return col != 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
        MethodRow r = (MethodRow) rows.get(row);
        return col == 0 ? r.getName() : r.getText(parameters[col - 1]);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col > 0) {
            ((MethodRow) rows.get(row)).setText(parameters[col - 1], String.valueOf(value));
        }
    }
}
