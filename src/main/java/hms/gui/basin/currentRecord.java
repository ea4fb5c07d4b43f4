package hms.gui.basin;

import hms.gui.summary.layout.SummaryEntry;
import hms.gui.summary.layout.SummaryLayout;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.clark.UnitSystem;
import hms.model.basin.transform.SnyderUnitHydrograph;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The list manager of a basin table window: the rows of the elements using its method, in
 * hydrologic or alphabetic order, kept by the window's layout and summary entry, shown in the
 * table model of the method; Apply writes the edited rows to their elements.
 */
public class currentRecord implements TableContext, PanelOwner, SummaryContext {

    private final Basin basin;
    private final ComponentType context;
    private final ElementTableBase model;
    private final JTable table;
    private final JScrollPane view;
    private List<SummaryRow> rows = new ArrayList<>();
    private SummaryLayout layout;
    private SummaryEntry entry;
    private boolean alphabetic;
    /** Whether the plane selector shows the second plane (a kinematic wave subbasin's loss). */
    private boolean secondPlane;
    private final PropertyChangeListener rowListener = evt -> fireRowsChanged();

    currentRecord(Builder builder) {
        basin = builder.basin;
        context = builder.context;
        model = newModel(context, this, fortWorth(builder.basin));
        // the canopy table is shown by its own panel (its choice columns' editors)
        table = model instanceof CanopyTableModel ? new DynamicCanopyPanel(this)
                : model instanceof MCungeTableModel mcunge ? new MCungeTable(mcunge) : new JTable(model);
        table.setRowHeight(20);
        table.setPreferredScrollableViewportSize(new Dimension(700, 200));
        view = new JScrollPane(table);
        reload();
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * The table of one method of a basin for the named elements (all of them with none named),
     * as a method dialog of the main window holds it when the dialog manager is off.
     */
    public static currentRecord of(Basin basin, ComponentType context, Collection<String> names) {
        currentRecord record = builder().basin(basin).context(context).build();
        record.setSummaryLayout(SummaryLayout.builder().config(names.isEmpty() ? null : new HashSet<>(names)).build());
        record.sortHydrologic();
        return record;
    }

    /** Whether a method has a table model here. */
    static boolean hasTable(Object method) {
        return method == GriddingMode.SIMPLE || method == GriddingMode.GRIDDED_SIMPLE || method == GriddingMode.DYNAMIC
                || method == SurfaceMethod.SIMPLE || method == SurfaceMethod.GRIDDED_SIMPLE
                || MethodRow.EROSION_TABLES.contains(method)
                || method instanceof ComponentType type && type.getCategory() instanceof MethodCategory category
                        && MethodRow.hasParameters(category);
    }

    /** Whether a Snyder subbasin of the basin computes its lag by the Fort Worth regression. */
    private static boolean fortWorth(Basin basin) {
        for (Object element : basin.getElements(TransformMethod.SNYDER)) {
            if (element instanceof SubbasinElement subbasin
                    && subbasin.setTransformMethod(subbasin.getTransformMethod()) instanceof SnyderUnitHydrograph snyder
                    && snyder.getUnits() == UnitSystem.FT_WORTH) {
                return true;
            }
        }
        return false;
    }

    private ElementTableBase newModel(ComponentType context, TableContext owner, boolean fortWorth) {
        if (context == TransformMethod.SNYDER && fortWorth) {
            return new SnyderTableModel(this);
        }
        if (context == GriddingMode.SIMPLE || context == GriddingMode.GRIDDED_SIMPLE || context == GriddingMode.DYNAMIC) {
            return new CanopyTableModel(owner);
        }
        if (context == SurfaceMethod.SIMPLE) {
            return new SurfaceTableModel2(owner);
        }
        if (context == SurfaceMethod.GRIDDED_SIMPLE) {
            return new SurfaceTableModel(owner);
        }
        if (context == RouteMethod.MUSKINGUM_CUNGE) {
            return new MCungeTableModel(owner, owner.getUnitSystem());
        }
        if (MethodRow.EROSION_TABLES.contains(context)) {
            return new MethodTableModel(owner, ElementType.SUBBASIN);
        }
        if (context.getCategory() instanceof MethodCategory category && MethodRow.hasParameters(category)) {
            boolean reaches = category == MethodCategory.CHANNEL_ROUTE || category == MethodCategory.CHANNEL_LOSS_GAIN;
            return new MethodTableModel(owner, reaches ? ElementType.REACH : ElementType.SUBBASIN);
        }
        throw new IllegalStateException("Method is not supported");
    }

    private SummaryRow newRow(BasinElement4 element) {
        if (model instanceof BasinTableModel surfaces) {
            return new SurfaceRow((SubbasinElement) element, surfaces.getBasinType());
        }
        if (model instanceof SurfaceTableBase storages) {
            SubbasinElement subbasin = (SubbasinElement) element;
            // a second plane's surface takes the first plane's method, as its loss does (MethodRow)
            SurfaceElement surface = new SurfaceElement((SurfaceParameters) (secondPlane
                    ? subbasin.setSecondSurfaceMethod(subbasin.getSurfaceMethod()) : subbasin.setSurfaceMethod(subbasin.getSurfaceMethod())), subbasin);
            if (surface.getSource().getType() == BoundaryType.NONE) {
                surface.setSource(ElementWrapper.toSource(storages.getDefaultMethod().getName()));
            }
            return new SubbasinStorage(surface);
        }
        if (model instanceof SnyderTableModel) {
            return new SnyderRecord((SubbasinElement) element);
        }
        if (model instanceof MCungeTableModel) {
            return new MCungeTableModel.Row((Reach) element);
        }
        if (model instanceof MethodTableModel) {
            return new MethodRow(element, context.getCategory(), secondPlane);
        }
        return new CanopyElement((SubbasinElement) element, secondPlane);
    }

    @Override
    public TableModel getTableModel() {
        return model;
    }

    @Override
    public int getUnitSystem() {
        return basin.getUnitSystem();
    }

    /** Makes the rows again from the basin's elements, then keeps, orders and shows them. */
    void reload() {
        rows.forEach(row -> row.detach(rowListener));
        List<SummaryRow> all = new ArrayList<>();
        List<BasinElement4> elements = basin.getHydrologicOrder();
        for (BasinElement4 element : elements) {
            if (basin.getElements(context).contains(element)) {
                all.add(newRow(element));
            }
        }
        // the Fort Worth Snyder table keeps the rows of its method only
        all.removeIf(row -> row instanceof SnyderRecord snyder && snyder.getBasin().getUnits() != UnitSystem.FT_WORTH);
        // the filter chosen in the window decides; until one is chosen, the layout's selection
        List kept = entry != null ? entry.filter(all) : layout != null ? layout.filter(all) : all;
        rows = new ArrayList<>(kept);
        if (alphabetic) {
            rows.sort(Comparator.comparing(SummaryRow::getName, String.CASE_INSENSITIVE_ORDER));
        }
        rows.forEach(row -> row.attach(rowListener));
        model.setRows(rows);
    }

    void setSummaryLayout(SummaryLayout layout) {
        this.layout = layout;
        reload();
    }

    void applyEntry(SummaryEntry entry) {
        this.entry = entry;
        reload();
    }

    void clearSort() {
        alphabetic = false;
    }

    /** Orders the rows shown, keeping the values typed and not yet applied. */
    void sortHydrologic() {
        alphabetic = false;
        List<String> order = basin.getHydrologicOrder().stream().map(BasinElement4::getName).toList();
        rows.sort(Comparator.comparingInt(row -> order.indexOf(row.getName())));
        model.setRows(rows);
    }

    void sortAlphabetic() {
        alphabetic = true;
        rows.sort(Comparator.comparing(SummaryRow::getName, String.CASE_INSENSITIVE_ORDER));
        model.setRows(rows);
    }

    /** The first plane's rows. */
    void showFirstPlane() {
        secondPlane = false;
        reload();
    }

    void showSecondPlane() {
        secondPlane = true;
        reload();
    }

    /** Writes every row's changes to its element. */
    public void apply() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        rows.forEach(SummaryRow::refresh);
        fireRowsChanged();
    }

    void fireRowsChanged() {
        model.fireTableDataChanged();
    }

    List<String> getCalculatorFields() {
        return model.getParameterKeys();
    }

    List<SummaryRow> getRows() {
        return rows;
    }

    SummaryRow getRow(int i) {
        return rows.get(i);
    }

    public Component getView() {
        return view;
    }

    public JTable getTable() {
        return table;
    }

    public void release() {
        rows.forEach(row -> row.detach(rowListener));
        rows = new ArrayList<>();
    }

    static class Builder {

        private Basin basin;
        private ComponentType context;

        Builder basin(Basin basin) {
            this.basin = basin;
            return this;
        }

        Builder context(ComponentType context) {
            this.context = context;
            return this;
        }

        currentRecord build() {
            return new currentRecord(this);
        }
    }
}
