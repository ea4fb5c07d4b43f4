/*
 * Builds one row per recordable series of each basin element and shows the rows in a four-column
 * Swing table, taking the initial include flags and interval labels from the specification's
 * selector. Every row lives in rows, and visibleRows is the filtered subset that the table
 * indexes; applyFilter rebuilds it. Cell edits change rows in memory only. applyEdits writes every
 * row back into the selector, visible or not, while hasUnsavedChanges compares rows against the
 * selector without writing. Rows whose series is fixed by the selector, and read-only rows, accept
 * no edits.
 */
package hms.gui.results.outputs;

import hms.Messages;
import hms.client.view.ElementSelector;
import hms.compute.output.SelectionFilters;
import hms.compute.output.SelectionRecord;
import hms.util.DefaultLabels;
import hms.model.montecarlo.EnsembleSpecification;
import hms.model.ensemble.AnalysisSpecification;
import hms.model.basin.Basin;
import hms.model.data.DataElement;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeContext;
import hms.model.element.ComputeResult;
import hms.model.element.SaveOption;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the output control records: which time series of which elements are recorded
 * and the time series interval of each recorded result.
 */
public class SeriesTableModel extends AbstractTableModel {

    private final Basin basin;
      /**
       * applyEdits and hasUnsavedChanges use this selector, while loading and the fixed-series
       * checks use fullSelector, which is derived from it.
       */
      final transient ElementSelector<?> selector;
      final transient ElementSelector<?> fullSelector;
     final transient ComputeResult specification;

     /**
      * Every loaded row in load order; applyEdits walks this list, so a filter never hides rows
      * from saving.
      */
     final List<SeriesRow> rows = new ArrayList<SeriesRow>();

    /**
     * Rows currently shown; table row indexes are positions in this list, not in rows.
     */
    private final List<SeriesRow> visibleRows = new ArrayList<SeriesRow>();

    /**
     * This is a per-instance array, so the constructor can relabel column 0 without affecting
     * other models; its length matches getColumnCount.
     */
    private final String[] columnNames = new String[]{
            Messages.get("TS_Output_Controls_Include"),
            Messages.get("TS_Output_Controls_Element"),
            Messages.get("TS_Output_Controls_TS"),
            Messages.get("TS_Output_Controls_Interval")
    };

    public SeriesTableModel(Basin basin, ComputeResult spec) {

        this.basin = basin;
        specification = spec;

        if (specification instanceof EnsembleSpecification || specification instanceof AnalysisSpecification) {
            columnNames[0] = Messages.get("TS_Output_Controls_Include_Analysis_Point");
        }

        selector = spec.getSelector();
        fullSelector = SelectionFilters.forSelector(selector);
        // loadRows runs during construction, before any subclass constructor body, so an override
        // may rely only on basin, specification, selector and fullSelector; applyFilter then shows
        // all rows.
        loadRows();
        applyFilter(null, null);
    }

    public boolean allIncluded() {
        return rows.stream().allMatch(x -> x.included);
    }

    public void applyFilter(String elementName, DataElement type) {

        visibleRows.clear();

        // Null for both arguments means no filter; one non-null argument filters on that field
        // alone, and two must both match.
        if (elementName == null && type == null) {
            visibleRows.addAll(rows);
        } else {
            // matchesFilter appends each matching row to visibleRows as a side effect.
            rows.forEach(x -> matchesFilter(elementName, type, x));
        }

        // Fired on every call, even when the visible set is unchanged, so the JTable re-reads its
        // row count.
        fireTableDataChanged();
    }

    private void matchesFilter(String elementName, DataElement type, SeriesRow x) {

        boolean included = true;

        if (elementName != null) {
            // The element-name filter is compared with series, because loadRows stores the owning
            // element's name there.
            included = x.series.equals(elementName);
        }

        if (type != null) {
            // For example, with both a name and a type given, a row shows only when its series
            // equals the name and its element equals the type.
            included = included && x.element.equals(type);
        }

        if (included) {
            visibleRows.add(x);
        }
    }

    /**
     * Selected data the selector accepts becomes editable rows, and read-only data becomes
     * always-included ReadOnlySeriesRows with the default label; the met model stays acquired for
     * the whole walk, and a run whose met model the project lacks lists its series without one.
     */
    protected void loadRows() {
        MetProxy met = ModelRegistry.getProject().getMetProxy(specification.getMetId());
        MetModel covariateModel = met == null ? null : met.acquire();
        ComputeContext context = ComputeContext.create(basin, covariateModel);
        try {
            ElementSelector.elementsOf(basin).forEach(element -> {
                Set<DataElement> selectedElements = new LinkedHashSet<>();
                Set<DataElement> readOnlyElements = new LinkedHashSet<>();
                // collect splits the element's data into the two sets, and LinkedHashSet keeps
                // their discovery order, which becomes the row order.
                ElementSelector.collect(selectedElements, readOnlyElements, element, basin.getNetwork().getNodes(), covariateModel);
                selectedElements.forEach(x -> {
                    if (fullSelector.accepts(x.getType())) {
                        // A fixed series is marked included even when the selector does not list
                        // it, in line with the edit lock in setValueAt.
                        boolean isSelected = fullSelector.isIncluded(element, x, specification.getTimeStep(), SaveOption.ALL)
                                || fullSelector.isFixed(x.getType(), element, specification);
                        String interval = fullSelector.labelFor(element, x);
                        // When labelFor gives null, the default label of the unit system is shown
                        // instead.
                        if (interval == null) {
                            interval = DefaultLabels.label(specification.getTimeStep());
                        }
                        rows.add(new SeriesRow(isSelected, element, x, interval));
                    }
                });

                String label = DefaultLabels.label(specification.getTimeStep());
                readOnlyElements.forEach(x -> {
                    if (fullSelector.accepts(x.getType())) {
                        rows.add(new ReadOnlySeriesRow(true, element, x, label));
                    }
                });
            });
        } finally {
            // Release and close run even when collecting fails.
            if (met != null) {
                met.release();
            }
            context.close();
        }
    }

    @Override
    public int getRowCount() {
        return visibleRows.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }



    @Override
    public Class<?> getColumnClass(int column) {

        // Only column 0 is Boolean, which lets JTable use a checkbox; every other column is
        // reported as String, including column 2, whose values are DataElement objects.
        Class clazz;

        switch (column) {
            case 0:
                clazz = Boolean.class;
                break;
            default:
                clazz = String.class;
        }

        return clazz;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Clears and then re-adds the selection for every row, not only the visible ones, so unchecked
     * rows are dropped and checked rows take their current label; setChanged(true) is called even
     * when nothing differs.
     */
    public void applyEdits() {

        for (SeriesRow row : rows) {

            selector.clearSelection(row.series, row.element);

            if (row.included) {

                SelectionRecord record = new SelectionRecord();
                record.setElement(row.element);
                record.setLabel(row.label);

                selector.setSelection(row.series, record);
            }
        }

        selector.setChanged(true);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Out-of-range indexes yield null instead of throwing.
        if (rowIndex < 0 || rowIndex >= visibleRows.size()) {
            return null;
        }

        Object value;
        SeriesRow row = visibleRows.get(rowIndex);

        switch (columnIndex) {

            case 0:
                value = row.included;
                break;

            case 1:
                value = row.series;
                break;

            case 2:
                value = row.element;
                break;

            case 3:
                value = row.label;
                break;

            default:
                value = null;
        }

        return value;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

        // Null values and out-of-range rows are ignored silently.
        if (rowIndex < 0 || rowIndex >= visibleRows.size() || value == null) {
            return;
        }

        SeriesRow row = visibleRows.get(rowIndex);

        switch (columnIndex) {

            case 0:
                if (value instanceof Boolean) {
                    // Repeats the isCellEditable test, so a direct call cannot change a fixed or
                    // read-only row.
                    if (!fullSelector.isFixed(row.element.getType(), row.series, specification) && row.isEditable()) {
                        row.included = (Boolean) value;
                        // Only the include cell of this row is announced as updated.
                        fireTableCellUpdated(rowIndex, 0);
                    }
                }
                break;

            case 1:
                if (value instanceof String) {
                    row.series = (String) value;
                }
                break;

            case 2:
                if (value instanceof DataElement) {
                    row.element = (DataElement) value;
                }
                break;

            case 3:
                if (value instanceof String) {
                    row.label = (String) value;
                }
                break;
        }

    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        if (rowIndex < 0 || rowIndex >= visibleRows.size()) {
            return false;
        } else {
            SeriesRow r = visibleRows.get(rowIndex);
            // The same test applies to every column, so all four cells of an editable row can be
            // edited and none of a fixed or read-only row.
            return !fullSelector.isFixed(r.element.getType(), r.series, specification) && r.isEditable();
        }
    }

    /**
     * Returns true when any row differs from the current selection criteria.
     */
    public boolean hasUnsavedChanges() {

        // Rebuilds the element and data lists from the basin and met model instead of reading them
        // from rows, so only series that still exist are compared.
        MetProxy met = ModelRegistry.getProject().getMetProxy(specification.getMetId());
        MetModel covariateModel = met == null ? null : met.acquire();

        try {

            return ElementSelector.elementsOf(basin).stream().anyMatch(name -> {

                Set<DataElement> selectedElements = new LinkedHashSet<>();
                // Read-only data goes into a throwaway set and is never compared.
                ElementSelector.collect(selectedElements, new LinkedHashSet<>(), name, basin.getNetwork().getNodes(), covariateModel);

                return selectedElements.stream().anyMatch(types -> {

                    // Series without a row are skipped; findRow is a linear scan, so the check
                    // costs rows times series.
                    SeriesRow row = findRow(name, types);

                    // Example: an unchecked row reports a change when the selector includes its
                    // series. A checked row reports one when its label differs from the stored
                    // label, while unchecked rows ignore label differences. A missing stored label
                    // counts as the default label, as in loadRows.
                    String storedLabel = selector.labelFor(name, types);
                    if (storedLabel == null) {
                        storedLabel = DefaultLabels.label(specification.getTimeStep());
                    }
                    return row != null && (row.included != selector.isIncluded(name, types, specification.getTimeStep(), SaveOption.ALL) ||
                            (row.included && !row.label.equals(storedLabel)));
                });
            });
        } finally {
            if (met != null) {
                met.release();
            }
        }
    }

    /**
     * Returns the first row whose series and element both equal the arguments, or null when none
     * matches.
     */
    private SeriesRow findRow(String name, DataElement types) {

        SeriesRow row = null;

        for (SeriesRow x : rows) {
            if (x.series.equals(name) && x.element.equals(types)) {
                row = x;
                break;
            }
        }

        return row;
    }
}
