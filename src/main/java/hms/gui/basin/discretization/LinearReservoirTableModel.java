/*
 * Builds the table from three parallel lists, holding one getter, one setter and one change test
 * for each column after the name, so table column c uses index c - 1 of each list. The constructor
 * adds the accessors and the header names in the same order: 20 accessor sets, one for each header
 * after the subbasin name, giving 21 columns. Values are exchanged as strings. The whole-number
 * columns parse the text they are given; text that is not a whole number leaves the row unchanged.
 * isCellEditable uses the row's layer count to lock the columns of unused layers.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.groundwater.GroundwaterParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The linear reservoir baseflow table (also listing mesh interflow subbasins): the subbasin name,
 * the number of groundwater layers and the initial type, then for each of layers 1 to 3 its type
 * (baseflow or interflow), initial flow, initial flow per area, fraction, storage coefficient and
 * number of reservoirs, one {@link GroundwaterLayers} row per subbasin. The initial flows carry
 * the units of the basin's unit system (1 U.S. customary, else metric).
 */
public class LinearReservoirTableModel extends BasinTableModel {

    /** The columns of one layer, after the subbasin, layer count and initial type columns. */
    private static final int LAYER_COLUMNS = 6;

    /**
     * Only column() adds to these lists, so the three always have the same length and the same
     * index means the same column.
     */
    private final List<Function<GroundwaterLayers, Object>> getters = new ArrayList<>();
    private final List<BiConsumer<GroundwaterLayers, String>> setters = new ArrayList<>();
    private final List<Predicate<GroundwaterLayers>> changed = new ArrayList<>();

    LinearReservoirTableModel(BasinTableModelBuilder builder) {
        super(builder);
        // A unit system of 1 picks the _En message keys for the two flow headers of each layer;
        // any other value picks the _SI keys.
        String units = basinManager.getUnitSystem() == 1 ? "_En" : "_SI";
        List<String> names = new ArrayList<>();
        names.add(Messages.getString("Global_LinRes_Subbasin"));
        // The order of the column() calls fixes the column indexes. The layer count and the
        // initial type are registered next to their headers; the layer headers are added later, in
        // the loop.
        column(GroundwaterLayers::getNumberOfLayers, (r, v) -> r.setNumberOfLayers(Integer.parseInt(v.trim())),
            GroundwaterLayers::isLayerCountChanged);
        names.add(Messages.getString("Global_LinRes_Layers"));
        column(GroundwaterLayers::getInitialMethod, GroundwaterLayers::setInitialMethod,
            GroundwaterLayers::isInitialMethodChanged);
        names.add(Messages.getString("Global_LinRes_InitialType"));
        // The layer accessors come in blocks of LAYER_COLUMNS, in the order type, initial flow,
        // initial rate, fraction, coefficient, reservoir count, which must match the order of the
        // header loop below.
        column(GroundwaterLayers::getLayer1Type, GroundwaterLayers::setLayer1Type, GroundwaterLayers::isLayer1TypeChanged);
        column(GroundwaterLayers::getInitialFlow1, GroundwaterLayers::setInitialFlow1, GroundwaterLayers::isInitialFlow1Changed);
        column(GroundwaterLayers::getInitialRate1, GroundwaterLayers::setInitialRate1, GroundwaterLayers::isInitialRate1Changed);
        column(GroundwaterLayers::getFraction1, GroundwaterLayers::setFraction1, GroundwaterLayers::isFraction1Changed);
        column(GroundwaterLayers::getCoefficient1, GroundwaterLayers::setCoefficient1, GroundwaterLayers::isCoefficient1Changed);
        // trim lets " 2 " parse as 2, but "2.5" or empty text throws NumberFormatException, which
        // setValueAt catches.
        column(GroundwaterLayers::getSteps1, (r, v) -> r.setSteps1(Integer.parseInt(v.trim())), GroundwaterLayers::isSteps1Changed);
        column(GroundwaterLayers::getLayer2Type, GroundwaterLayers::setLayer2Type, GroundwaterLayers::isLayer2TypeChanged);
        column(GroundwaterLayers::getInitialFlow2, GroundwaterLayers::setInitialFlow2, GroundwaterLayers::isInitialFlow2Changed);
        column(GroundwaterLayers::getInitialRate2, GroundwaterLayers::setInitialRate2, GroundwaterLayers::isInitialRate2Changed);
        column(GroundwaterLayers::getFraction2, GroundwaterLayers::setFraction2, GroundwaterLayers::isFraction2Changed);
        column(GroundwaterLayers::getCoefficient2, GroundwaterLayers::setCoefficient2, GroundwaterLayers::isCoefficient2Changed);
        column(GroundwaterLayers::getSteps2, (r, v) -> r.setSteps2(Integer.parseInt(v.trim())), GroundwaterLayers::isSteps2Changed);
        column(GroundwaterLayers::getLayer3Type, GroundwaterLayers::setLayer3Type, GroundwaterLayers::isLayer3TypeChanged);
        column(GroundwaterLayers::getInitialFlow3, GroundwaterLayers::setInitialFlow3, GroundwaterLayers::isInitialFlow3Changed);
        column(GroundwaterLayers::getInitialRate3, GroundwaterLayers::setInitialRate3, GroundwaterLayers::isInitialRate3Changed);
        column(GroundwaterLayers::getFraction3, GroundwaterLayers::setFraction3, GroundwaterLayers::isFraction3Changed);
        column(GroundwaterLayers::getCoefficient3, GroundwaterLayers::setCoefficient3, GroundwaterLayers::isCoefficient3Changed);
        column(GroundwaterLayers::getSteps3, (r, v) -> r.setSteps3(Integer.parseInt(v.trim())), GroundwaterLayers::isSteps3Changed);
        // Three passes of six names each give 18 layer headers, following the accessors registered
        // above.
        for (int layer = 1; layer <= 3; layer++) {
            names.add(Messages.getString("Global_LinRes_GW" + layer + "_Type"));
            names.add(Messages.getString("Global_LinRes_GW" + layer + "_Initial" + units));
            names.add(Messages.getString("Global_LinRes_GW" + layer + "_InitialRate" + units));
            names.add(Messages.getString("Global_LinRes_GW" + layer + "_Fraction"));
            names.add(Messages.getString("Global_LinRes_GW" + layer + "_Coefficient"));
            names.add(Messages.getString("Global_LinRes_GW" + layer + "_Reservoirs"));
        }
        columnNames = names.toArray(new String[0]);
        // All 21 columns are typed String, matching the strings that getValueAt returns.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
    }

    private void column(Function<GroundwaterLayers, Object> getter, BiConsumer<GroundwaterLayers, String> setter,
            Predicate<GroundwaterLayers> isChanged) {
        getters.add(getter);
        setters.add(setter);
        changed.add(isChanged);
    }

    /** The parameter names GroundwaterLayers.setParameter takes (those the calculator may set). */
    @Override
    public List computeRowKeys() {
        List<String> keys = new ArrayList<>();
        for (int layer = 1; layer <= 3; layer++) {
            // valueOf builds the constant name from the layer number, for example
            // GW2_INITIAL_BASEFLOW for layer 2. The loop gives 12 keys, four per layer; the layer
            // type and reservoir count have no key.
            keys.add(GroundwaterParameter.valueOf("GW" + layer + "_INITIAL_BASEFLOW").getName(false));
            keys.add(GroundwaterParameter.valueOf("GW" + layer + "_INITIAL_FLOW_RATIO").getName(false));
            keys.add(GroundwaterParameter.valueOf("GW" + layer + "_BASEFLOW_FRACTION").getName(false));
            keys.add(GroundwaterParameter.valueOf("GW" + layer + "_ROUTE_COEFFICIENT").getName(false));
        }
        return keys;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Column 0, the subbasin name, is never written. Column c passes the value's text to the
        // setter at c - 1.
        if (column > 0) {
            try {
                setters.get(column - 1).accept((GroundwaterLayers) rows.get(row), String.valueOf(aValue));
            } catch (NumberFormatException e) {
                // a count that is no whole number is not taken
            }
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        GroundwaterLayers rowObject = (GroundwaterLayers) rows.get(row);
        if (column == 0) {
            return rowObject.getBasinName();
        }
        // A null value shows as an empty cell rather than the text "null".
        Object value = getters.get(column - 1).apply(rowObject);
        return value == null ? "" : value.toString();
    }

    @Override
    public boolean isCellChanged(int row, int column) {
        // The column > 0 test comes first, so the name column is never looked up at index -1 and
        // never shows as changed.
        return column > 0 && changed.get(column - 1).test((GroundwaterLayers) rows.get(row));
    }

    /**
     * Columns 1 and 2 are always editable. For a layer column, (column - 3) / LAYER_COLUMNS is the
     * zero-based layer. For example, column 8 gives 5 / 6 = 0, so it is editable when there is at
     * least 1 layer; column 9 gives 6 / 6 = 1, so it needs at least 2 layers.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // a layer's cells beyond the row's layer count are not edited
        return column > 0 && (column < 3
            || (column - 3) / LAYER_COLUMNS < ((GroundwaterLayers) rows.get(row)).getNumberOfLayers());
    }
}
