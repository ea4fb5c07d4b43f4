/*
 * Builds a Swing table model whose rows are DiscretizationItem wrappers around the per-subbasin
 * objects of a Basin, chosen by the computation method the model was built for. The constructor
 * and rebuildRows pick one of four loaders by method family. Each loader wraps the objects,
 * registers one ModelChangeHandler per subbasin in basinListeners and attaches this model to every
 * row, so a row property change redraws the table through propertyChange. Subclasses set
 * columnNames and columnClasses after this constructor and supply cell access. Sorting, filtering
 * and view switching rearrange the shared rows list in place and then fire a full data change.
 */
package hms.gui.basin.discretization;

import hms.gui.SortOrder;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.filter.Filter;
import hms.gui.table.cell.ChangeTrackingTableModel;
import hms.model.ModelCategory;
import hms.model.ModelElement;
import hms.model.basin.BasinListener;
import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.clark.ClarkMethodType;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.transform.SGraphMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.DataComparators;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public abstract class BasinTableModel extends AbstractTableModel implements ChangeTrackingTableModel, PropertyChangeListener {

    /**
     * Basin that supplies elements by method and the hydrologic network order; subclasses also
     * read its unit system.
     */
    transient Basin basinManager;
    /**
     * Method this table shows; its family (discretization, loss, transform or baseflow) selects
     * the loader, and ModelChangeHandler checks it to decide which change events to react to.
     */
    final transient ModelCategory computationMethod;

    /**
     * Live row list read by the JTable and by ComputationTabs.getSelectedRows; ModelChangeHandler
     * also removes entries from it directly.
     */
    transient List<DiscretizationItem> rows;
    /**
     * Null when this constructor finishes; subclass constructors assign it after super returns,
     * and getColumnName and getColumnCount depend on it.
     */
    String[] columnNames;
    Class[] columnClasses;
    /**
     * 1 selects the primary view (unregulated stage series) and 2 the secondary view (sortLinks)
     * for loss-method tables; the other families ignore it.
     */
    int sortMode;
    private SortOrder sortOrder;
    /**
     * Holds one ModelChangeHandler for each subbasin that produced a row; rebuildRows and the loss
     * branch of setSortMode dispose and clear them before reloading, so the handlers track the
     * current rows.
     */
    final List<BasinListenerAdapter> basinListeners;
    /**
     * Observer for elements added to or removed from the basin; it is created last, after the
     * first rows are loaded.
     */
    transient BasinListener basinObserver;

    BasinTableModel(BasinTableModelBuilder builder) {
        this.basinManager = builder.basinManager;
        this.computationMethod = builder.computationMethod;

        this.sortOrder = SortOrder.HYDROLOGIC;
        this.sortMode = 1;

        rows = new ArrayList();
        basinListeners = new ArrayList();

        // load the correct modle data
        if (computationMethod instanceof DiscretizationType) {
            // A method outside these four families leaves rows empty.
            loadSubbasins();
        }
        if (computationMethod instanceof LossMethodType) {
            loadRowsByMode(sortMode);
        }
        if (computationMethod instanceof TransformMethod) {
            loadRowsByType();
        }
        if (computationMethod instanceof BaseflowMethod) {
            loadReservoirRows();
        }

        // listen for adds and removes
        basinObserver = new BasinContentObserver(this, basinManager);
    }

    public static BasinTableModelBuilder newBuilder() {
        return new BasinTableModelBuilder();
    }

    @Override
    public String getColumnName(int colIdx) {
        return columnNames[colIdx];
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

    /**
     * Reloads the loss-method view, then keeps only rows whose keys were visible before the
     * switch, so an earlier filter survives it. Example: with keys {A, B} shown in mode 1,
     * switching to mode 2 reloads sortLinks rows for A, B and C, then drops C. For other families
     * nothing is reloaded and removeIf keeps every row.
     */
    private void setSortMode(final int mode) {
        // update mode
        sortMode = mode;

        // keep track of rows
        Set set = (Set) rows.stream()
                .map(DiscretizationItem::getKey)
                .collect(Collectors.toSet());

        // load the correct view of data
        if (computationMethod instanceof LossMethodType) {
            rows.forEach(item -> item.detach(this));
            basinListeners.forEach(BasinListenerAdapter::dispose);
            basinListeners.clear();
            loadRowsByMode(sortMode);
        }

        // remove the subbasin rows
        rows.removeIf(item -> !set.contains(item.getKey()));
        fireTableDataChanged();
    }

    public void showPrimaryRows() {
        setSortMode(1);
    }

    public void showSecondaryRows() {
        setSortMode(2);
    }

    public void sortAlphabetically() {
        // Keys are compared with DataComparators.naturalOrder; sortOrder is recorded so that
        // applyFilter and rebuildRows reapply alphabetical order after reloading.
        rows.sort((r0, r1) -> DataComparators.naturalOrder().compare(r0.getKey(), r1.getKey()));
        fireTableDataChanged();
        sortOrder = SortOrder.ALPHABETIC;
    }

    public void sortHydrologically() {
        List order = (List) basinManager.getNetwork().getHydrologicOrder().stream().map(ModelElement::getName).collect(Collectors.toList());
        // Each row is ranked by its key's position in the hydrologic order; a key missing from
        // that list gets indexOf -1 and sorts first. Example: with order [A, B, C], rows C, X, A
        // become X, A, C.
        rows.sort(Comparator.comparingInt((DiscretizationItem item) -> order.indexOf(item.getKey())));
        fireTableDataChanged();
        sortOrder = SortOrder.HYDROLOGIC;
    }

    /**
     * A null filter leaves the table untouched. Otherwise the rows are first reloaded from the
     * basin, so each filter starts from the full set instead of the previous result, and the
     * filter then receives the live list.
     */
    public void applyFilter(final Filter filter) {
        if (filter == null) {
            return;
        }

        rebuildRows();
        filter.filter(rows);

        // update the sort
        if (sortOrder.equals(SortOrder.ALPHABETIC)) {
            // Only alphabetical order is reapplied; under hydrologic order the rows keep the order
            // the loader produced.
            sortAlphabetically();
        }

        // update the gui
        fireTableDataChanged();
    }

    /**
     * Drops every row and per-subbasin handler before reloading, so no discarded row keeps
     * notifying this model and no disposed handler stays registered.
     */
    public void rebuildRows() {
        // detach the old rows and remove them
        rows.forEach(item -> item.detach(this));
        rows.clear();

        // detach all basin listeners
        basinListeners.forEach(BasinListenerAdapter::dispose);
        basinListeners.clear();

        // expenssive way to add rows returned via the basinManager Hash
        if (computationMethod instanceof DiscretizationType) {
            loadSubbasins();
        }
        if (computationMethod instanceof LossMethodType) {
            loadRowsByMode(sortMode);
        }
        if (computationMethod instanceof TransformMethod) {
            loadRowsByType();
        }
        if (computationMethod instanceof BaseflowMethod) {
            loadReservoirRows();
        }

        // attach the new rows
        rows.forEach((DiscretizationItem item) -> item.attach(this));

        // update the sort
        if (sortOrder.equals(SortOrder.ALPHABETIC)) {
            sortAlphabetically();
        }

        // update the gui
        fireTableDataChanged();
    }

    /**
     * Wraps each element itself rather than a parameter object. Results of getElements are cast to
     * Subbasin2, so any other element type throws ClassCastException here.
     */
    private void loadSubbasins() {
        rows.clear();

        // grab the stuff from hashmap
        List<Subbasin2> subbasins = (List) basinManager
                .getElements(computationMethod).stream()
                .map(item -> (Subbasin2) item)
                .collect(Collectors.toList());

        subbasins.forEach(subbasin -> {
            rows.add(DiscretizationItem.of(subbasin));
            addRowListener(subbasin);
        });

        // listen for events
        rows.forEach(item -> item.attach(this));
    }

    /**
     * Mode 1 wraps each subbasin's unregulatedStageSeries and mode 2 its sortLinks. A subbasin
     * whose chosen object is null gets neither a row nor a handler, and any other mode leaves rows
     * empty.
     */
    private void loadRowsByMode(final int mode) {
        rows.clear();

        // grab the stuff from hashmap
        List<Subbasin2> subbasins = (List) basinManager
                .getElements(computationMethod).stream()
                .map(item -> (Subbasin2) item)
                .collect(Collectors.toList());

        if (mode == 1) {
            subbasins.forEach(subbasin
                    -> Optional.ofNullable(subbasin.unregulatedStageSeries())
                    .ifPresent(seriesRow -> {
                        rows.add(DiscretizationItem.of(seriesRow));
                        // add the change listener
                        addRowListener(subbasin);
                    }));
        }
        if (mode == 2) {
            subbasins.forEach(subbasin
                    -> Optional.ofNullable(subbasin.sortLinks())
                    .ifPresent(seriesRow -> {
                        rows.add(DiscretizationItem.of(seriesRow));
                        // add the change listener
                        addRowListener(subbasin);
                    }));
        }

        // listen for events
        rows.forEach(item -> item.attach(this));
    }

    /**
     * The concrete subclass picks the subset. Clark models filter by ClarkMethodType (specified,
     * variable or Maricopa County), S-graph models filter by SGraphMethod, and any other transform
     * model takes every element. These instanceof tests work inside the superclass constructor
     * because the object's runtime class is already fixed.
     */
    private void loadRowsByType() {
        rows.clear();

        // hold all rows for gui
        List subbasins = new ArrayList();

        // find the subbasins
        if (this instanceof ClarkTableModel) {
            List specified = (List) basinManager
                    .getElements(computationMethod).stream()
                    .map(item -> (Subbasin2) item)
                    .filter(sb -> ((ClarkTransform) sb.getTransformParameters()).getClarkMethod()
                            .equals(ClarkMethodType.SPECIFIED))
                    .collect(Collectors.toList());
            subbasins.addAll(specified);

        } else if (this instanceof ClarkVariableTableModel) {
            List specified = (List) basinManager
                    .getElements(computationMethod).stream()
                    .map(item -> (Subbasin2) item)
                    .filter(sb -> ((ClarkTransform)
                            sb.getTransformParameters()).getClarkMethod()
                            .equals(ClarkMethodType.VARIABLE))
                    .collect(Collectors.toList());
            subbasins.addAll(specified);

        } else if (this instanceof ClarkBasinTableModel) {
            List specified = (List) basinManager
                    .getElements(computationMethod).stream()
                    .map(item -> (Subbasin2) item)
                    .filter(sb -> ((ClarkTransform)
                            sb.getTransformParameters()).getClarkMethod()
                            .equals(ClarkMethodType.MARICOPA_COUNTY))
                    .collect(Collectors.toList());
            subbasins.addAll(specified);

        } else if (this instanceof SGraphTableModel2) {
            List specified = (List) basinManager
                    .getElements(computationMethod).stream()
                    .map(item -> (Subbasin2) item)
                    .filter(sb -> ((SGraphTransform) sb.getTransformParameters())
                            .getMethod().equals(SGraphMethod.SPECIFIED))
                    .collect(Collectors.toList());
            subbasins.addAll(specified);

        } else if (this instanceof SGraphTableModel) {
            List specified = (List) basinManager
                    .getElements(computationMethod).stream()
                    .map(item -> (Subbasin2) item)
                    .filter(sb -> ((SGraphTransform) sb.getTransformParameters())
                            .getMethod().equals(SGraphMethod.MARICOPA))
                    .collect(Collectors.toList());
            subbasins.addAll(specified);
        } else {
            // grab the stuff from hashmap
            subbasins.addAll(
                    (List) basinManager
                            .getElements(computationMethod).stream()
                            .map(item -> (Subbasin2) item)
                            .collect(Collectors.toList()));
        }

        // add the rows
        subbasins.forEach((Object subbasin)
                -> Optional.ofNullable(((Subbasin2) subbasin).getTransformParameters())
                        .ifPresent(parameterRow -> {
                            // Subbasins without transform parameters are skipped, so they have no
                            // row and no handler.
                            rows.add(DiscretizationItem.of(parameterRow));
                            addRowListener((Subbasin2) subbasin);
                        }));

        // listen for events
        rows.forEach(item -> item.attach(this));
    }

    /**
     * A linear-reservoir table also lists subbasins that use the mesh interflow variant.
     * ModelChangeHandler matches this by ignoring a switch from linear reservoir to interflow.
     */
    private void loadReservoirRows() {
        rows.clear();

        List subbasins = (List) basinManager
                .getElements(computationMethod).stream()
                .map(item -> (Subbasin2) item)
                .collect(Collectors.toList());

        if (computationMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
            List interflows = (List) basinManager
                    .getElements(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW).stream()
                    .map(item -> (Subbasin2) item)
                    .collect(Collectors.toList());
            subbasins.addAll(interflows);
        }

        // now add the rows
        subbasins.forEach((Object subbasin)
                -> Optional.ofNullable(((Subbasin2) subbasin).getBaseflowParameters())
                        .ifPresent(row -> {
                            rows.add(DiscretizationItem.of(row));
                            addRowListener((Subbasin2) subbasin);
                        }));

        // listen for events
        rows.forEach(item -> item.attach(this));
    }


    public List getRows() {
        return rows;
    }

    /**
     * Each row's refresh hands its edited text to the model; the rows run in parallel, and one
     * data-changed event follows.
     */
    public void updateAllRows() {
        rows.parallelStream()
                .forEach(DiscretizationItem::refresh);
        fireTableDataChanged();
    }

    /**
     * Any property change from an attached row, whether an edited value or a renamed key, redraws
     * the whole table.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        fireTableDataChanged();
    }

    /**
     * Unhooks the rows, the per-subbasin handlers and the content observer, so the model no longer
     * follows the basin; rows itself is left filled.
     */
    public void detachAll() {
        rows.forEach(row -> row.detach(this));

        // detach basin listeners
        basinListeners.forEach(BasinListenerAdapter::dispose);

        // stop listening for new/remove
        basinObserver.dispose();
    }

    private void addRowListener(Subbasin2 s) {
        // now add a listener
        ModelChangeHandler basinObserver = new ModelChangeHandler(this, s, s);
        basinListeners.add(basinObserver);
    }
}
