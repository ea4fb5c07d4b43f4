/*
 * Table model holding one row item per basin element, kept in alphabetic or hydrologic order and
 * narrowed by a filter. setSortMethod rebuilds the full row list, applies the filter, then
 * re-sorts by the remembered order. rebuildRows registers the model as listener on each new item,
 * so an item's property change fires a full table refresh, and updateRows removes those
 * registrations. Column names and classes are arrays read by index, and attachTo is left to
 * subclasses.
 */
package hms.gui.basintable;

import app.reach.ReachAnalysis;
import hms.gui.SortMode;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.filter.Filter;
import hms.gui.table.base.BasinTableModel;
import hms.model.ModelElement;
import hms.model.basin.Basin;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public abstract class FlowpathTableModel extends AbstractTableModel implements BasinTableModel, PropertyChangeListener {
    private static final Logger logger = Logger.getLogger(FlowpathTableModel.class.getName());
    transient Basin basin;
    private final transient ElementType componentType;
    /**
     * Analysis taken from the basin at construction; rebuildRows asks the basin for its analysis
     * again rather than reading this field.
     */
    final ReachAnalysis dataModel;
    transient List<DiscretizationItem> rows;
    String[] columnNames;
    Class[] columnClasses;
    /**
     * Last filter passed to setSortMethod, initially the builder's selection filter.
     */
    Filter sortMethod;
    /**
     * Order that sortRows reapplies after every rebuild or filter; starts hydrologic.
     */
    SortMode sortOrder;
    final PropertyChangeSupport changeSupport;

    FlowpathTableModel(FlowpathTableModelBuilder flowpathTableModelBuilder) {
        this.basin = flowpathTableModelBuilder.basin;
        this.componentType = flowpathTableModelBuilder.componentType;
        this.sortOrder = SortMode.HYDROLOGIC;
        this.changeSupport = new PropertyChangeSupport(this);
        this.sortMethod = flowpathTableModelBuilder.table;
        this.dataModel = basin.getAnalysis();
        this.rows = new ArrayList<>();
    }

    public static FlowpathTableModelBuilder builder() {
        return new FlowpathTableModelBuilder();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Class getColumnClass(int col) {
        return columnClasses[col];
    }

    public void sortAlphabetically() {
        // Compares row keys with DataComparators' name comparator, then records ALPHABETIC so
        // later rebuilds keep this order.
        rows.sort((Comparator<DiscretizationItem>) (object1, object2) -> DataComparators.nameComparator().compare(object1.getKey(), object2.getKey()));
        fireTableDataChanged();
        sortOrder = SortMode.ALPHABETIC;
    }


    /**
     * Orders the rows by the position of their element in the basin's hydrologic order.
     */
    public void sortHydrologically() {
        // Each row is ranked by the index of its key in the hydrologic name list, and keys absent
        // from that list get -1 and sort first. With order [A, B, C] and rows C, X, A, the result
        // is X, A, C.
        List names = basin.getNetwork().getHydrologicOrder().stream().map(ModelElement::getName).collect(Collectors.toList());
        rows.sort(Comparator.comparingInt((DiscretizationItem value) -> names.indexOf(value.getKey())));
        fireTableDataChanged();
        sortOrder = SortMode.HYDROLOGIC;
    }

    public void setSortMethod(Filter subbasinSortFilter) {
        // A null filter is ignored and the previous filter stays in effect.
        if (subbasinSortFilter == null) {
            return;
        }
        // Rows are rebuilt first, so each filter starts from the full set rather than from an
        // earlier filtered result. The current order is reapplied after filtering.
        rebuildRows();
        subbasinSortFilter.filter(rows);
        sortRows();
        sortMethod = subbasinSortFilter;
        fireTableDataChanged();
    }

    public void rebuildRows() {
        rows.clear();
        // Only the SUBBASIN type adds rows here, one per entry of the analysis cache's
        // getReaches(); for any other type the list stays empty after clearing.
        if (componentType.equals(ElementType.SUBBASIN))
            basin.getAnalysis().getCache().getReaches().forEach(subbasin -> rows.add(DiscretizationItem.create(subbasin)));
        // Each new item gets this model as a listener, so its property changes reach
        // propertyChange below.
        rows.forEach((Consumer<DiscretizationItem>) diameterHolder -> diameterHolder.addListener(FlowpathTableModel.this));
        sortRows();
        fireTableDataChanged();
    }

    /**
     * Puts the rows in the current order, alphabetic or hydrologic.
     */
    void sortRows() {
        // Any order other than ALPHABETIC takes the hydrologic branch.
        if (sortOrder.equals(SortMode.ALPHABETIC))
            sortAlphabetically();
        else
            sortHydrologically();
    }

    abstract void attachTo(Component component);

    public void refresh() {
        fireTableDataChanged();
    }

    /**
     * Any property change from a row item redraws the whole table, whatever the property.
     */
    public void propertyChange(PropertyChangeEvent event) {
        fireTableDataChanged();
    }

    public void updateRows() {
        // Inverse of the registration in rebuildRows; afterwards item changes no longer refresh
        // the table.
        rows.forEach((Consumer<DiscretizationItem>) diameterHolder -> diameterHolder.removeListener(FlowpathTableModel.this));
    }

    /**
     * Events from changeSupport carry this model as their source, which is the case
     * BasinTableView's listener reacts to.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
