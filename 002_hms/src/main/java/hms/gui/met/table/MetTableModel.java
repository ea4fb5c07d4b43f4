/*
 * A base Swing table model whose rows are DiscretizationItem objects, built from the meteorology
 * manager's snow or evapotranspiration data according to the type of the computation method. The
 * model listens to every row and redraws the whole table on any row property change. A MetUpdater
 * attached at construction adds, replaces and removes rows as meteorology elements come and go.
 * applyFilter rebuilds the full row list from the manager before narrowing it in place. detach
 * drops the row listeners and the updater.
 */
package hms.gui.met.table;

import hms.gui.SortMode;
import hms.gui.common.table.FilterableTableModel;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.filter.Filter;
import hms.model.ModelCategory;
import hms.model.data.DataComparators;
import hms.model.met.MetElement;
import hms.model.met.MetListener;
import hms.model.met.MeteorologyManager;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

/**
 * Abstract class and interface to raw {@link AbstractTableModel} including
 * some abstraction to changing columns based on the selected computation method.
 * Classes that extends {@link AbstractTableModel} should extend this class
 * instead.
 */
public abstract class MetTableModel extends AbstractTableModel
        implements FilterableTableModel, PropertyChangeListener {

    // NOTE: Should not be serializable.
    transient MeteorologyManager meteorology;
    /**
     * Selects the row source, and MetUpdater checks the same SnowMethod and
     * EvapotranspirationMethod types when it adds rows.
     */
    final transient ModelCategory method;
    transient List rows;

    /**
     * Not assigned in this class; subclasses must fill columnNames and columnClasses before the
     * table asks for columns, as the getters index them without checks.
     */
    String[] columnNames;
    Class[] columnClasses;

    SortMode sortMode;
    transient MetListener updater;

    /**
     * @param factory is a R-VALUE parameter that gives all the parameters found
     *                in {@link MetTableModelFactory}
     */
    MetTableModel(MetTableModelFactory factory) {
        meteorology = factory.meteorology;
        method = factory.method;

        // Starts as HYDROLOGIC without sorting, so the first rows appear in the order the manager
        // returns its data.
        sortMode = SortMode.HYDROLOGIC;
        rows = new ArrayList<>();
        // The two checks are independent, and a method of any other category leaves the rows
        // empty.
        if (method instanceof SnowMethod) {
            meteorology.getSnowData().forEach(i -> rows.add(DiscretizationItem.create(i)));
        }
        if (method instanceof EvapotranspirationMethod) {
            meteorology.getEvapData().forEach(i -> rows.add(DiscretizationItem.create(i)));
        }
        rows.forEach((Consumer<DiscretizationItem>) row -> row.addPropertyChangeListener(this));

        // Created last, because its callbacks change rows and expect the row list to exist.
        updater = new MetUpdater(this, meteorology);
    }

    /**
     * Returns a Builder instance.
     *
     * @return a MetTableModelFactory.
     */
    public static MetTableModelFactory builder() {
        return new MetTableModelFactory();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    public void sortAlphabetically() {
        rows.sort((obj1, obj2) -> DataComparators.alphabetical().compare(
                ((DiscretizationItem) obj1).getName(),
                ((DiscretizationItem) obj2).getName()));
        fireTableDataChanged();
        // The mode changes after the event is fired, so listeners that react to that event still
        // read the previous mode.
        sortMode = SortMode.ALPHABETIC;
    }

    public void sortHydrologically() {
        List sequence = meteorology.getElements().stream()
                .map(MetElement::getName).collect(Collectors.toList());

        // Rows are ordered by the position of their name in the manager's element list, and a name
        // not in the list gets -1 and sorts first. For example, elements [A, B, C] and rows [C, X,
        // A] sort to [X, A, C], and because List.sort is stable, equal positions keep their order.
        rows.sort(Comparator.comparingInt(
                (ToIntFunction) di -> sequence.indexOf(((DiscretizationItem) di).getName())));
        fireTableDataChanged();
        sortMode = SortMode.HYDROLOGIC;
    }

    public void applyFilter(Filter filter) {
        // Filters remove rows in place, so the list is rebuilt first to bring back rows that an
        // earlier filter hid.
        rebuildRows();
        // The filter must not be null; SelectionFilterBuilder.build returns null for an empty
        // selection, and passing that here throws NullPointerException.
        filter.filter(rows);
        if (sortMode.equals(SortMode.ALPHABETIC)) {
            sortAlphabetically();
        }
        fireTableDataChanged();
    }

    public void rebuildRows() {
        rows.clear();
        if (method instanceof SnowMethod) {
            meteorology.getSnowData().forEach(snowData -> rows.add(DiscretizationItem.create(snowData)));
        }
        if (method instanceof EvapotranspirationMethod) {
            meteorology.getEvapData().forEach(evapData -> rows.add(DiscretizationItem.create(evapData)));
        }
        rows.forEach((Consumer<DiscretizationItem>) di -> di.addPropertyChangeListener(this));

        // In HYDROLOGIC mode no sort runs here, so rows keep the manager's data order.
        if (sortMode.equals(SortMode.ALPHABETIC)) {
            sortAlphabetically();
        }
        fireTableDataChanged();
    }

    /**
     * Writes the values of all rows back to their sources.
     */
    public void refreshValues() {
        // Runs commit on the rows in parallel with no fixed order; forEach returns only after
        // every row has committed, so the event below follows all writes.
        rows.parallelStream().forEach((Consumer<DiscretizationItem>) DiscretizationItem::commit);
        fireTableDataChanged();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any row property, whatever its name, redraws every row rather than just the changed one.
        fireTableDataChanged();
    }

    public void detach() {
        rows.forEach((Consumer<DiscretizationItem>) discretizationItem ->
                discretizationItem.removePropertyChangeListener(this));
        // After this the model stops following element inserts and removals.
        updater.unregister();
    }
}
