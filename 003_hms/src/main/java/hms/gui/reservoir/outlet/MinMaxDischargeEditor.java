package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.gui.basin.reservoir.gate.SubPanel;
import hms.gui.combo.TableEditor;
import hms.gui.button.TableBinding;
import hms.gui.widgets.LabeledField;
import hms.model.basin.hydraulics.ElementListener;
import hms.model.basin.hydraulics.StructureData;
import hms.model.basin.hydraulics.StructureElement;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Editor panel for hydraulic structures that expose minimum / maximum stage-flow tables
 * together with a nested {@link SubPanel} for the structure data.
 *
 * <p>The panel renders three sections:
 * <ul>
 *   <li>minimum discharge table selection</li>
 *   <li>maximum discharge table selection</li>
 *   <li>an optional {@link SubPanel} that edits the {@link StructureData}</li>
 * </ul>
 */
public class MinMaxDischargeEditor extends AbstractOutflowEditor {

    /** Backing hydraulic structure edited by this panel. */
    private final StructureElement element;
    /** Model listener that refreshes the minimum and maximum discharge tables when the model changes. */
    private final ElementListener elementListener;
    /**
     * Forwards refresh requests of the nested {@code SubPanel} to the listeners of this panel.
     */
    private final PropertyChangeListener refreshListener = _evt -> fireRefresh();

    /* Minimum discharge */
    /** Label for the minimum discharge table editor. */
    private LabeledField minDischargeField;
    /** Stage-flow table widget selecting the minimum discharge table. */
    private TableEditor minStageFlowTable;
    /** Table binding wrapper for the minimum stage-flow table. */
    private TableBinding minTableWrapper;

    /* Maximum discharge */
    /** Label for the maximum discharge table editor. */
    private LabeledField maxDischargeField;
    /** Stage-flow table widget selecting the maximum discharge table. */
    private TableEditor maxStageFlowTable;
    /** Table binding wrapper for the maximum stage-flow table. */
    private TableBinding maxTableWrapper;

    /* Tables */
    /** Edits the {@link StructureData} of the element; {@code null} when the element has no data. */
    private SubPanel tableSetEditor;

    /**
     * Widgets are built before the element listener is created, so its min/max callbacks always
     * find both table editors in place.
     */
    public MinMaxDischargeEditor(StructureElement element) {
        this.element = element;
        buildComponents();
        elementListener = new MinDischargeListener(this, this.element);
    }

    @Override
    public void dispose() {
        // The model listener is detached first, so no min/max refresh reaches the table editors
        // disposed below.
        if (elementListener != null) { elementListener.detach(); }
        if (tableSetEditor != null) {
            // The forwarder is removed before disposing, so anything the sub panel fires while
            // shutting down never reaches this panel's listeners.
            tableSetEditor.removeChangeListener(refreshListener);
            tableSetEditor.dispose();
        }
        if (minStageFlowTable != null) { minStageFlowTable.dispose(); }
        if (maxStageFlowTable != null) { maxStageFlowTable.dispose(); }
    }

    private void buildComponents() {
        buildMinDischarge();
        buildMaxDischarge();
        buildTableEditor();
    }

    private void buildMinDischarge() {
        minDischargeField = new LabeledField(Messages.get("RGO_MinDischarge_L"), true); //$NON-NLS-1$
        minDischargeField.setToolTipText(Messages.get("RGO_MinDischarge_TT")); //$NON-NLS-1$
        minStageFlowTable = new TableEditor(PairedDataType.STAGE_FLOW_TABLE);
        // The current title is loaded into the table editor before the editor is wrapped in its
        // binding.
        refreshMinDischarge();
        minTableWrapper = new TableBinding(minStageFlowTable);
    }

    private void buildMaxDischarge() {
        maxDischargeField = new LabeledField(Messages.get("RGO_MaxDischarge_L"), true); //$NON-NLS-1$
        maxDischargeField.setToolTipText(Messages.get("RGO_MaxDischarge_TT")); //$NON-NLS-1$
        maxStageFlowTable = new TableEditor(PairedDataType.STAGE_FLOW_TABLE);
        refreshMaxDischarge();
        maxTableWrapper = new TableBinding(maxStageFlowTable);
    }

    private void buildTableEditor() {
        // A null element, or an element without data, leaves tableSetEditor null; every later use
        // checks for that.
        final StructureData data = Optional.ofNullable(element)
                .map(StructureElement::getData).orElse(null);
        if (data == null) {
            return;
        }
        tableSetEditor = new SubPanel(data);
        tableSetEditor.addChangeListener(refreshListener);
    }

    /** Refreshes min/max discharge tables and table editor state from the backing element. */
    @Override
    public void reload() {
        refreshMinDischarge();
        refreshMaxDischarge();
        if (tableSetEditor != null) {
            tableSetEditor.reload();
        }
    }

    /** Updates the minimum discharge table selection to reflect the backing element. */
    final void refreshMinDischarge() {
        // With no element or no data, the table editor shows an empty title.
        final String title = Optional.ofNullable(element)
                .map(StructureElement::getData)
                .map(StructureData::getMinTitle).orElse(""); //$NON-NLS-1$
        minStageFlowTable.setValue(title);
    }

    /** Updates the maximum discharge table selection to reflect the backing element. */
    final void refreshMaxDischarge() {
        final String title = Optional.ofNullable(element)
                .map(StructureElement::getData)
                .map(StructureData::getMaxTitle).orElse(""); //$NON-NLS-1$
        maxStageFlowTable.setValue(title);
    }

    /**
     * Returns the panel components organized in the following rows:
     * <ol>
     *   <li>Minimum discharge table selection</li>
     *   <li>Maximum discharge table selection</li>
     *   <li>Nested {@link SubPanel} components, if any</li>
     * </ol>
     */
    @Override
    public Component[] getComponents() {
        final List<Component> list = new ArrayList<>();
        // Min and max give three components each, then the sub panel's rows; with no sub panel the
        // result holds six components.
        Collections.addAll(list, minComponents());
        Collections.addAll(list, maxComponents());
        Collections.addAll(list, tableComponents());
        return list.toArray(Component[]::new);
    }

    private Component[] minComponents() {
        return new Component[] { minDischargeField, minStageFlowTable, minTableWrapper };
    }

    private Component[] maxComponents() {
        return new Component[] { maxDischargeField, maxStageFlowTable, maxTableWrapper };
    }

    private Component[] tableComponents() {
        // Without a sub panel this contributes an empty array, not null.
        return Optional.ofNullable(tableSetEditor)
                .map(SubPanel::getComponents)
                .orElse(new Component[0]);
    }

    /** Persists the current form selections to the backing structure element. */
    @Override
    public void apply() {
        saveMinDischarge();
        saveMaxDischarge();
        saveTableEditor();
    }

    private void saveMinDischarge() {
        // A null selection is stored as an empty title; with no element or data nothing is
        // written.
        final String title = minStageFlowTable.getValue();
        Optional.ofNullable(element)
                .map(StructureElement::getData)
                .ifPresent(structureData -> structureData.setMinTitle(title == null ? "" : title)); //$NON-NLS-1$
    }

    private void saveMaxDischarge() {
        final String title = maxStageFlowTable.getValue();
        Optional.ofNullable(element)
                .map(StructureElement::getData)
                .ifPresent(structureData -> structureData.setMaxTitle(title == null ? "" : title)); //$NON-NLS-1$
    }

    private void saveTableEditor() {
        Optional.ofNullable(tableSetEditor).ifPresent(SubPanel::apply);
    }

    /**
     * Returns {@code true} if the minimum discharge table, the maximum discharge table
     * or the nested {@code SubPanel} have pending changes not yet applied.
     */
    @Override
    public boolean hasUnsavedChanges() {
        final boolean minChanged = minStageFlowTable.isModified();
        final boolean maxChanged = maxStageFlowTable.isModified();
        // The sub panel counts only when it exists.
        final boolean subPanelChanged = tableSetEditor != null && tableSetEditor.hasUnsavedChanges();
        return minChanged || maxChanged || subPanelChanged;
    }

}
