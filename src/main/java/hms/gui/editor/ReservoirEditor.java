package hms.gui.editor;

import hms.Messages;
import hms.gui.basin.ComponentEditor;
import hms.gui.combo.DataListCombo;
import hms.gui.combo.GageListCombo;
import hms.gui.combo.TailwaterMethodCombo;
import hms.gui.reservoir.ReservoirElementView;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.OutflowType;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.reservoir.RouteChange;
import hms.model.data.GageManager;
import hms.model.data.ModelRegistry;
import hms.model.data.paired.PairedDataManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * 002's reservoir editor: the reservoir tab of the element editor (003's ReservoirElementView,
 * with the route method, storage, tailwater and guide curve rows of its route editor) kept in step
 * with the reservoir by this package's listeners. It registers them on the reservoir, its basin,
 * the gage store and the paired data store; each change they hear enables the rows that the
 * reservoir's route method uses and disables the others: storage rows unless the route is None,
 * the storage-outflow, elevation-outflow and primary table rows for Modified Puls only (the
 * other methods compute their outflow from structures, rules or a gage), and the tailwater rows
 * for controlled outflow and rule-based release (their structures discharge against the
 * tailwater). A new storage table type or tailwater method of the reservoir selects its entry in
 * the storage and tailwater choosers (StorageMethodUpdater, TailwaterMethodUpdater,
 * AuxTailwaterMethodUpdater); a renamed or changed table or gage reloads the choosers of it.
 * <p>
 * The flag the set and enable methods take tells whether the change came from this editor's own
 * rows: true marks the editor changed. The listeners pass false (the change came from the model).
 */
@SuppressWarnings("serial")
public class ReservoirEditor extends ReservoirElementView {

    private static final String[] STORAGE_ROWS = {"ElementReservoir_ES_L", "ElementReservoir_EA_L",
            "ElementReservoir_Init_L", "ElementReservoir_InitS_Val_L", "ElementReservoir_InitE_Val_L",
            "ElementReservoir_InitQ_Val_L"};
    private static final String[] OUTFLOW_ROWS = {"ElementReservoir_SO_L", "ElementReservoir_EO_L",
            "ElementReservoir_Primary_L"};
    private static final String[] TAILWATER_ROWS = {"ElementReservoir_Tailwater_Method_L",
            "ElementReservoir_Tailwater_RatingCurve_L", "ElementReservoir_Tailwater_StageGage_L",
            "ElementReservoir_Tailwater_FixedStage_L"};
    private static final String[] AUX_TAILWATER_ROWS = {"ElementReservoir_AuxTailwater_Method_L",
            "ElementReservoir_AuxTailwater_RatingCurve_L", "ElementReservoir_AuxTailwater_StageGage_L",
            "ElementReservoir_AuxTailwater_FixedStage_L"};

    /** True while the editor lays out its rows: the updaters then leave the choosers alone. */
    boolean ignoreUpdates;

    /** The storage method chooser of the storage rows. */
    SearchableComboBox<String> storageCombo;
    /** The method chooser of the main tailwater. */
    TailwaterMethodCombo tailwaterCombo;
    /** The method chooser of the auxiliary tailwater. */
    TailwaterMethodCombo auxTailwaterCombo;
    /** The adaptive time step chooser; null when the route shows none. */
    SearchableComboBox<String> adaptiveCombo;

    private final Reservoir reservoir;
    /** The rows shown, by the caption of their label. */
    private final Map<String, Component[]> rows;
    /** Takes each listener the editor registered off what it listens to. */
    private final List<Runnable> listeners;
    private BasinElement4 edited;
    private boolean dirty;

    public ReservoirEditor(Reservoir reservoir, Basin basin) {
        this.reservoir = reservoir;
        this.rows = new LinkedHashMap<>();
        this.listeners = new ArrayList<>();
        this.edited = reservoir;
        super(reservoir, basin);
        listeners.add(new ReservoirElementListener(this, this, reservoir)::dispose);
        listeners.add(new ReservoirOutletListener(this, this, reservoir)::dispose);
        listeners.add(new ReservoirStructureListener(this, this, reservoir)::dispose);
        listeners.add(new BasinElementListener(this, this, reservoir)::dispose);
        listeners.add(new ReservoirBasinListener(this, this, basin)::dispose);
        GageManager gages = ModelRegistry.getGageManager();
        if (gages != null) {
            listeners.add(new GageDataListener(this, this, gages)::dispose);
        }
        PairedDataManager tables = ModelRegistry.getPairedDataManager();
        if (tables != null) {
            listeners.add(new PairedDataListener2(this, this, tables)::dispose);
        }
    }

    /** Lays out the rows, finds the choosers among them and enables them for the route. */
    @Override
    protected void setEditor(ComponentEditor editor) {
        ignoreUpdates = true;
        try {
            super.setEditor(editor);
            collectRows();
            storageCombo = field("ElementReservoir_Store_L", SearchableComboBox.class);
            tailwaterCombo = field("ElementReservoir_Tailwater_Method_L", TailwaterMethodCombo.class);
            auxTailwaterCombo = field("ElementReservoir_AuxTailwater_Method_L", TailwaterMethodCombo.class);
            adaptiveCombo = field("ElementReservoir_Adaptive_L", SearchableComboBox.class);
            enableRows();
        } finally {
            ignoreUpdates = false;
        }
    }

    private void collectRows() {
        rows.clear();
        Component[] all = getComponents();
        for (int i = 0; i + 2 < all.length; i += 3) {
            String caption = all[i] instanceof LabeledField l ? l.getCaption()
                    : all[i] instanceof JLabel l ? l.getText() : null;
            if (caption != null) {
                rows.put(caption, new Component[] {all[i], all[i + 1], all[i + 2]});
            }
        }
    }

    private Component[] row(String key) {
        return rows.get(Messages.get(key));
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String key, Class<?> type) {
        Component[] row = row(key);
        return row != null && type.isInstance(row[1]) ? (T) row[1] : null;
    }

    private void enable(String[] keys, boolean enabled) {
        for (String key : keys) {
            Component[] row = row(key);
            if (row != null) {
                for (Component c : row) {
                    c.setEnabled(enabled);
                }
            }
        }
    }

    private void reload(String... keys) {
        for (String key : keys) {
            Component[] row = row(key);
            if (row != null) {
                reloadRow(row);
            }
        }
    }

    /**
     * The list is loaded again; the item loaded from the reservoir stays the original and the
     * user's pick stays chosen.
     */
    private void reloadRow(Component[] row) {
        if (row[1] instanceof DataListCombo table) {
            Object chosen = table.getSelectedItem();
            table.setSelectedValue(table.getUntranslatedName());
            table.setSelectedItem(chosen);
        } else if (row[1] instanceof GageListCombo gage) {
            Object chosen = gage.getSelectedItem();
            gage.setValue(gage.getUntranslatedName());
            gage.setSelectedItem(chosen);
        }
    }

    private void changed(boolean modified) {
        if (modified) {
            setDirty(true);
        }
    }

    private BasinOutflowType routeMethod() {
        BasinOutflowType method = reservoir.getRouteMethod();
        return method == null ? BasinOutflowType.NONE : method;
    }

    /** The route keeps a pool: every method but None. */
    private boolean hasStorage() {
        BasinOutflowType method = routeMethod();
        return method != BasinOutflowType.NONE && method != BasinOutflowType.UNSPECIFIED;
    }

    /** The route reads its outflow from the reservoir's tables: Modified Puls. */
    private boolean hasOutflowTable() {
        return routeMethod() == BasinOutflowType.MODIFIED_PULS;
    }

    /** The route's structures discharge against a tailwater: controlled outflow and rule-based release. */
    private boolean hasTailwater() {
        BasinOutflowType method = routeMethod();
        return method == BasinOutflowType.CONTROLLED_OUTFLOW || method == BasinOutflowType.RULE_BASED;
    }

    private void enableRows() {
        enable(new String[] {"ElementReservoir_Store_L"}, hasStorage());
        enable(STORAGE_ROWS, hasStorage());
        enable(OUTFLOW_ROWS, hasOutflowTable());
        enable(TAILWATER_ROWS, hasTailwater());
        enable(AUX_TAILWATER_ROWS, hasTailwater());
    }

    // -- fields the listeners refresh

    public void setStateEnabled(boolean modified) {
        enableRows();
        changed(modified);
    }

    public void setStorageEnabled(boolean modified) {
        enable(STORAGE_ROWS, hasStorage());
        changed(modified);
    }

    public void setOutflowEnabled(boolean modified) {
        enable(OUTFLOW_ROWS, hasOutflowTable());
        changed(modified);
    }

    public void setTableEnabled(boolean modified) {
        enable(new String[] {"ElementReservoir_ES_L", "ElementReservoir_EA_L"}, hasStorage());
        enable(new String[] {"ElementReservoir_SO_L", "ElementReservoir_EO_L"}, hasOutflowTable());
        changed(modified);
    }

    public void setStageEnabled(boolean modified) {
        enable(new String[] {"ElementReservoir_EO_L"}, hasOutflowTable());
        changed(modified);
    }

    public void setTableTypeEnabled(boolean modified) {
        enable(new String[] {"ElementReservoir_Primary_L"}, hasOutflowTable());
        changed(modified);
    }

    /** The storage method row follows the route; its chooser takes the route's table type. */
    public void setOutflowTypeEnabled(boolean modified) {
        enable(new String[] {"ElementReservoir_Store_L"}, hasStorage());
        RouteChange route = reservoir.getRouteElement();
        OutflowType type = route == null ? null : route.getTableType();
        if (storageCombo != null && type != null && type != OutflowType.UNSPECIFIED_TABLE) {
            SwingUtilities.invokeLater(new StorageMethodUpdater(this, type));
        }
        changed(modified);
    }

    public void setValueFieldsEnabled(boolean modified) {
        enable(new String[] {"ElementReservoir_Init_L", "ElementReservoir_InitS_Val_L",
                "ElementReservoir_InitE_Val_L", "ElementReservoir_InitQ_Val_L"}, hasStorage());
        enable(new String[] {"ElementReservoir_Tailwater_FixedStage_L",
                "ElementReservoir_AuxTailwater_FixedStage_L"}, hasTailwater());
        changed(modified);
    }

    /** The main tailwater's rows; its method chooser takes the reservoir's method. */
    public void setTailwaterOutflowFields(boolean modified) {
        enable(TAILWATER_ROWS, hasTailwater());
        if (tailwaterCombo != null) {
            SwingUtilities.invokeLater(new TailwaterMethodUpdater(this,
                    ReservoirBasin.of(reservoir).getMainTailwater().getMethod()));
        }
        changed(modified);
    }

    /** The auxiliary tailwater's rows; its method chooser takes the reservoir's method. */
    public void setTailwaterStageFields(boolean modified) {
        enable(AUX_TAILWATER_ROWS, hasTailwater());
        if (auxTailwaterCombo != null) {
            SwingUtilities.invokeLater(new AuxTailwaterMethodUpdater(this,
                    ReservoirBasin.of(reservoir).getAuxTailwater().getMethod()));
        }
        changed(modified);
    }

    public void setNameEnabled(boolean modified) {
        if (elementNameField != null) {
            elementNameField.setText(reservoir.getName());
        }
        changed(modified);
    }

    /** The element whose links the editor shows (the reservoir). */
    public void setElement(BasinElement4 element) {
        edited = element;
    }

    /** The downstream row shows the edited element's downstream element. */
    public void setElementsEnabled(boolean modified) {
        if (downstreamField != null && edited instanceof BasinElement element) {
            BasinElement downstream = element.getDownstreamLink() == null ? null : element.getDownstreamLink().getTo();
            downstreamField.setText(downstream == null
                    ? Messages.getString("Element_No_Downstream_Name") : downstream.getName());
        }
        changed(modified);
    }

    public void setInflowEnabled(boolean modified) {
        setElementsEnabled(modified);
    }

    public void setLinkEnabled(boolean modified) {
        setElementsEnabled(modified);
    }

    /** The auxiliary connection changed: the auxiliary tailwater rows follow it. */
    public void setConnectionEnabled(boolean modified) {
        setTailwaterStageFields(modified);
    }

    // -- units

    public void applyUnits() {
        refresh();
    }

    public void updateUnitsSet() {
        applyUnits();
    }

    public void clearUnits() {
        for (Component[] row : rows.values()) {
            if (row[0] instanceof LabeledField label) {
                label.setUnits("");
            }
        }
    }

    public void updateUnitsCleared() {
        clearUnits();
    }

    // -- tables

    /** The storage-outflow table was renamed: its chooser reloads. */
    public void enableTableName(boolean modified) {
        refreshOutflowTable();
        changed(modified);
    }

    /** Another table of the reservoir was renamed: their choosers reload. */
    public void disableTableName(boolean modified) {
        refreshElevationStorageTable();
        refreshElevationAreaTable();
        refreshStageFlowTable();
        changed(modified);
    }

    public void enableTable(boolean modified) {
        setTableEnabled(modified);
    }

    public void disableTable(boolean modified) {
        setTableEnabled(modified);
    }

    public void refreshOutflowTable() {
        reload("ElementReservoir_SO_L");
    }

    public void refreshElevationAreaTable() {
        reload("ElementReservoir_EA_L");
    }

    public void refreshElevationStorageTable() {
        reload("ElementReservoir_ES_L");
    }

    /** Stage-flow tables: the elevation-outflow table and the tailwater rating curves. */
    public void refreshStageFlowTable() {
        reload("ElementReservoir_EO_L", "ElementReservoir_Tailwater_RatingCurve_L",
                "ElementReservoir_AuxTailwater_RatingCurve_L");
    }

    public void refreshStageFields() {
        setStageEnabled(false);
    }

    public void refreshRoutingFields() {
        setOutflowEnabled(false);
    }

    // -- gages

    public void refreshStageGageFields() {
        reload("ElementReservoir_Tailwater_StageGage_L", "ElementReservoir_AuxTailwater_StageGage_L");
    }

    public void refreshStageStructureFields() {
        setTailwaterOutflowFields(false);
        setTailwaterStageFields(false);
    }

    public void refreshFlowGageFields() {
        for (Component[] row : rows.values()) {
            if (row[1] instanceof GageListCombo) {
                reloadRow(row);
            }
        }
    }

    // -- structures

    /**
     * The rows of the route's structures follow the route method like the others (the tab shows
     * the structure rows its route editor gives).
     */
    private void showStructureFields() {
        enableRows();
        revalidate();
    }

    public void showSpillwayFields() {
        showStructureFields();
    }

    public void refreshSpillwayFields() {
        showSpillwayFields();
    }

    public void showOrificeFields() {
        showStructureFields();
    }

    public void showLevelDamFields() {
        showStructureFields();
    }

    public void showHeadDischargePumpFields() {
        showStructureFields();
    }

    public void showBreachFields() {
        showStructureFields();
    }

    public void showGageReleaseFields() {
        showStructureFields();
    }

    public void showTabularSeepageFields() {
        showStructureFields();
    }

    // -- the editor

    public void refreshAll() {
        refresh();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isModified() {
        return dirty || super.isModified();
    }

    @Override
    public boolean save() {
        boolean saved = super.save();
        dirty = false;
        return saved;
    }

    @Override
    public void dispose() {
        listeners.forEach(Runnable::run);
        listeners.clear();
        super.dispose();
    }
}
