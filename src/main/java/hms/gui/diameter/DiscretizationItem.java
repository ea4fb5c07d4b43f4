package hms.gui.diameter;

import app.reach.Environment;
import app.reach.SubbasinRecord;
import hms.gui.basin.discretization.ClarkBasinRow;
import hms.gui.basin.discretization.DeficitConstantRow;
import hms.gui.basin.discretization.DiscretizationRow;
import hms.gui.basin.discretization.GreenAmptParameters;
import hms.gui.basin.discretization.GroundwaterLayers;
import hms.gui.basin.discretization.RoutingParameterRow;
import hms.gui.basin.discretization.SGraphRowModel;
import hms.gui.basin.discretization.StructuredBasinRow;
import hms.gui.basin.discretization.UnstructuredBasinRow;
import hms.gui.basintable.ReachRow;
import hms.gui.basintable.SubbasinRow;
import hms.gui.met.table.MetRecord;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.clark.ClarkMethodType;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.groundwater.GroundwaterSettings;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.basin.lossrates.Values;
import hms.model.basin.transform.SGraphUnitHydrograph;
import hms.model.basin.type.DiscretizationType;
import hms.model.met.evap.MonthlyValues;

import java.beans.PropertyChangeListener;

/**
 * One row of a basin-wide table: the values of one element, edited in the table and written back
 * to the element. The row classes name the same few operations in different ways (the element's
 * name: getName, getKey or getBasinName; writing back: save, saveDiscretization, apply, commit,
 * reset or refresh; listening: addPropertyChangeListener, addChangeListener, attach or addListener,
 * and the matching removals). Each row class writes one name of each operation, and the other
 * names lead to it, so a table may call any of them.
 */
public interface DiscretizationItem {

    // the name of the element the row stands for

    default String getName() {
        return getKey();
    }

    default String getKey() {
        return getBasinName();
    }

    default String getBasinName() {
        return getName();
    }

    // writing the row's values back to its element

    default void save() {
        saveDiscretization();
    }

    default void saveDiscretization() {
        apply();
    }

    default void apply() {
        commit();
    }

    default void commit() {
        reset();
    }

    default void reset() {
        refresh();
    }

    default void refresh() {
        save();
    }

    // the listeners told of the row's changes

    default void addPropertyChangeListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    default void addChangeListener(PropertyChangeListener listener) {
        attach(listener);
    }

    default void attach(PropertyChangeListener listener) {
        addListener(listener);
    }

    default void addListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    default void removePropertyChangeListener(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    default void removeChangeListener(PropertyChangeListener listener) {
        detach(listener);
    }

    default void detach(PropertyChangeListener listener) {
        removeListener(listener);
    }

    default void removeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    /** The table the row belongs to hears of the row's changes. */
    default void setTableModel(PropertyChangeListener table) {
        addPropertyChangeListener(table);
    }

    /**
     * The row of a characteristics or met parameter table for its record: a subbasin's
     * characteristics, a reach's characteristics, a subbasin's snow parameters, or a subbasin's monthly met values.
     */
    static DiscretizationItem create(Object record) {
        if (record instanceof SubbasinRecord subbasin) {
            return new SubbasinRow(subbasin);
        }
        if (record instanceof Environment reach) {
            return new ReachRow(reach);
        }
        if (record instanceof hms.gui.met.table.SubbasinRow snow) {
            return snow.copy();
        }
        return new MetRecord((MonthlyValues) record);
    }

    /**
     * The row of a basin parameter table for what a subbasin hands out: the subbasin itself (a
     * discretization row of its discretization's kind) or the component that carries a method's
     * parameters.
     */
    static DiscretizationItem of(Object source) {
        if (source instanceof Subbasin2 subbasin) {
            DiscretizationType type = subbasin.getDiscretization() == null
                    ? DiscretizationType.NONE : subbasin.getDiscretization().getType();
            if (type == DiscretizationType.STRUCTURED) {
                return new StructuredBasinRow(subbasin);
            }
            if (type == DiscretizationType.UNSTRUCTURED) {
                return new UnstructuredBasinRow(subbasin);
            }
            return new DiscretizationRow(subbasin);
        }
        if (source instanceof GreenAmptLoss loss) {
            return new GreenAmptParameters(
                    new Values(loss.getSubbasin(), loss));
        }
        if (source instanceof DeficitConstantLoss loss) {
            return new DeficitConstantRow(loss);
        }
        if (source instanceof ClarkTransform clark) {
            if (clark.getClarkMethod() == ClarkMethodType.MARICOPA_COUNTY) {
                return new ClarkBasinRow(clark);
            }
            return new RoutingParameterRow(clark);
        }
        if (source instanceof SGraphUnitHydrograph sgraph) {
            return new SGraphRowModel(sgraph.getMesh());
        }
        if (source instanceof BaseflowParameters baseflow) {
            return new GroundwaterLayers(
                    new GroundwaterSettings(baseflow));
        }
        throw new IllegalArgumentException("No table row for " + source.getClass().getName());
    }
}
