package hms.gui.basin;

import hms.Messages;
import hms.ParamRange;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.Reach;
import hms.model.basin.crosssection.EightPointSection;
import hms.model.basin.crosssection.TimeSpaceMethod;
import hms.model.basin.kwave.IndexMethod;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.basin.kwave.OutflowType;
import hms.model.basin.kwave.RoutingType;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The rows of the Muskingum-Cunge routing table ({@link MCungeTable}): the reach name, then the
 * routing parameters in the order of the table's headers. The five paired-data columns (model
 * columns 18 to 22: cross section, elevation-discharge, -area, -width and -perimeter) hold the
 * full names of catalog tables, or {@link TableOptions#NONE}. Every column but the reach name can
 * be edited. A row of a reach ({@link Row}) reads its route's values and Apply writes the changed
 * ones back; the route keeps no time/space method, subinterval or elevation tables, so those
 * columns show the automatic steps and no table and are not written.
 */
public class MCungeTableModel extends ModelTable {

    /** The shapes of the shape column's choices, in the order {@link MCungeTable} lists them. */
    private static final String[] SHAPE_KEYS = {"Global_MCunge_Circle", "Global_MCunge_8Point",
        "Global_MCunge_Rectangle", "Global_MCunge_Tabular", "Global_MCunge_Trapezoid", "Global_MCunge_Triangle"};
    private static final CrossSectionShape[] SHAPES = {CrossSectionShape.CIRCULAR, CrossSectionShape.EIGHT_POINT,
        CrossSectionShape.RECTANGLE, null, CrossSectionShape.TRAPEZOID, CrossSectionShape.TRIANGLE};

    /** The table of the basin table window's reaches (rows given by setRows). */
    MCungeTableModel(TableOwner owner, int unitSystem) {
        super(owner, columnNames(unitSystem));
    }

    /**
     * @param unitSystem 1 for U.S. customary headers, otherwise SI (as {@link MCungeTable} picks)
     * @param rows one array per reach, reach name first, as many values as there are columns
     */
    public MCungeTableModel(int unitSystem, List<Object[]> rows) {
        this(() -> unitSystem, unitSystem);
        for (Object[] row : rows) {
            Object[] copy = new Object[getColumnCount()];
            System.arraycopy(row, 0, copy, 0, Math.min(row.length, copy.length));
            this.rows.add(new Row(null, copy));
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
    public List<String> getParameterKeys() {
        return List.of();
    }

    @Override
    public boolean isModified(int row, int column) {
        Row r = (Row) rows.get(row);
        return r.reach != null && !Objects.equals(r.values[column], read(r.reach)[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return ((Row) rows.get(row)).values[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column > 0;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        ((Row) rows.get(row)).values[column] = value;
        fireTableCellUpdated(row, column);
    }

    /** A reach's values, in the order of the columns. */
    static Object[] read(Reach reach) {
        MuskingumCungeRoute route = (MuskingumCungeRoute) reach.getRoute();
        EightPointSection section = route.getSection();
        CrossSectionShape shape = route.getRoutingType() == RoutingType.EIGHT_POINT ? CrossSectionShape.EIGHT_POINT : route.getShape();
        int s = Arrays.asList(SHAPES).indexOf(shape);
        boolean circle = shape == CrossSectionShape.CIRCULAR;
        return new Object[] {reach.getName(),
            Messages.get(route.getInitialMethod() == OutflowType.SPECIFIED_OUTFLOW
                    ? "Global_MCunge_Initial_SpecifiedDischarge" : "Global_MCunge_Initial_DischargeEqualInflow"),
            text(route.getInitialCondition().getDischarge()), text(route.getLength()), text(route.getSlope()),
            text(route.getManningN()), TimeSpaceMethod.AUTO_DX_DT.getLabel(), text(route.getSubreaches()), null,
            Messages.get(route.getIndexMethod() == IndexMethod.INDEX_CELERITY ? "Global_MCunge_IndexCelerity" : "Global_MCunge_IndexFlow"),
            text(route.getIndexFlow()), text(route.getIndexCelerity()),
            s < 0 ? shape.toString() : Messages.get(SHAPE_KEYS[s]), circle ? text(route.getWidth()) : "",
            circle ? "" : text(route.getWidth()), text(route.getSideSlope()),
            section == null ? "" : text(section.getLeftOverbankN()), section == null ? "" : text(section.getRightOverbankN()),
            section == null || section.getSectionName().isEmpty() ? TableOptions.NONE : section.getSectionName(),
            TableOptions.NONE, TableOptions.NONE, TableOptions.NONE, TableOptions.NONE, text(route.getInvert())};
    }

    /** Sets the value of the column on the reach's route. */
    private static void write(MuskingumCungeRoute route, int column, String text) {
        EightPointSection section = route.getSection();
        if (section == null && column >= 16 && column <= 18) {
            return;
        }
        switch (column) {
            case 1 -> route.setInitialMethod(text.equals(Messages.get("Global_MCunge_Initial_SpecifiedDischarge"))
                    ? OutflowType.SPECIFIED_OUTFLOW : OutflowType.COMBINED_INFLOW);
            case 2 -> route.setInitialDischarge(text);
            case 3 -> route.setLength(text);
            case 4 -> route.setSlope(text);
            case 5 -> route.setManningN(text);
            case 7 -> route.setSubreaches(text);
            case 9 -> route.setIndexMethod(text.equals(Messages.get("Global_MCunge_IndexCelerity"))
                    ? IndexMethod.INDEX_CELERITY : IndexMethod.INDEX_FLOW);
            case 10 -> route.setIndexFlow(text);
            case 11 -> route.setIndexCelerity(text);
            case 12 -> {
                int s = Arrays.stream(SHAPE_KEYS).map(Messages::get).toList().indexOf(text);
                if (s >= 0 && SHAPES[s] != null && SHAPES[s] != CrossSectionShape.EIGHT_POINT) {
                    route.setShape(SHAPES[s].toString());
                }
            }
            case 13, 14 -> route.setWidth(text);
            case 15 -> route.setSideSlope(text);
            case 16 -> section.setLeftOverbankN(text);
            case 17 -> section.setRightN(text);
            case 18 -> section.setSectionName(TableOptions.NONE.equals(text) ? "" : text);
            case 23 -> route.setInvert(text);
            default -> {
            }
        }
    }

    private static String text(ParamRange range) {
        return range == null || !range.hasValue() ? "" : range.toString();
    }

    /** A reach's row (no reach: the values given); Apply writes its changed values to the reach's route. */
    static class Row implements SummaryRow {

        final Reach reach;
        final Object[] values;

        Row(Reach reach, Object[] values) {
            this.reach = reach;
            this.values = values;
        }

        Row(Reach reach) {
            this(reach, read(reach));
        }

        @Override
        public String getName() {
            return String.valueOf(values[0]);
        }

        @Override
        public String getKey() {
            return getName();
        }

        @Override
        public void refresh() {
            if (reach == null) {
                return;
            }
            Object[] old = read(reach);
            for (int column = 1; column < values.length; column++) {
                if (values[column] != null && !Objects.equals(values[column], old[column])) {
                    write((MuskingumCungeRoute) reach.getRoute(), column, String.valueOf(values[column]));
                }
            }
            reach.componentChanged();
            System.arraycopy(read(reach), 0, values, 0, values.length);
        }

        @Override
        public void setParameter(String key, String value) {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }

        @Override
        public void attach(PropertyChangeListener observer) {
        }

        @Override
        public void detach(PropertyChangeListener observer) {
        }
    }
}
