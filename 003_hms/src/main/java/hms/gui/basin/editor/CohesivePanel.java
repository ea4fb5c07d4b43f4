/*
 * Edits whether the basin's transported sediment is cohesive, together with the process settings
 * that belong to the current transport parameters. The checkbox writes the kind to the model as
 * soon as it is clicked. The process panel is then rebuilt from the new parameters, and "Refresh"
 * asks the container to collect the rows again. apply writes only the process panel, because the
 * kind has already been stored.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.CohesiveCheckBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.sediment.SedimentKind;
import hms.model.basin.sediment.SedimentTransportHost;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class CohesivePanel
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * The kind and the process parameters are both read from basin.getTransport() each time they
     * are needed.
     */
    private final SedimentTransportHost basin;

    private LabeledField cohesiveField;
    private CohesiveCheckBox cohesiveInput;

    /**
     * Replaced on each rebuild. The previous panel is disposed so that it stops observing its
     * parameters.
     */
    private ProcessPanel processPanel;

    public CohesivePanel(SedimentTransportHost basin) {
        this.basin = basin;
        initComponents();
    }

    @Override
    public void dispose() {
        processPanel.dispose();
    }

    private void initComponents() {
        initCohesive();
        rebuildProcessPanel();
    }

    private void initCohesive() {
        cohesiveField = new LabeledField(Messages.getString("BasinSed_Cohesive_L"));
        cohesiveField.setToolTipText(Messages.getString("BasinSed_Cohesive_TT"));

        cohesiveInput = new CohesiveCheckBox();
        updateCohesiveInput();

        // The kind is stored first so that rebuildProcessPanel sees the new transport parameters.
        // The panel type can then change, for example from ErosionWastingPanel to NoProcessPanel.
        cohesiveInput.addActionListener(e -> {
            applyCohesive();
            rebuildProcessPanel();
            fireRefresh();
        });
    }


    @Override
    public void refresh() {
        // Re-reads the kind and always builds a new process panel, even when nothing changed.
        updateCohesiveInput();
        rebuildProcessPanel();
    }

    private void updateCohesiveInput() {
        SedimentKind kind = basin.getTransport().getKind();
        String name = kind.getLabel();
        cohesiveInput.setSelectedValue(name);
    }

    private void rebuildProcessPanel() {
        // stop observing process settings
        if (processPanel != null) {
            processPanel.dispose();
        }
        // create new process panel based on current sediment
        processPanel = ProcessPanel.createPanel(basin.getTransport());
    }

    @Override
    public Component[] getComponents() {
        // The cohesive row comes first, then the process rows. With NoProcessPanel this gives 3
        // components, and with ErosionWastingPanel it gives 15.
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(cohesiveRow()));
        components.addAll(List.of(processPanel.getComponents()));
        return components.toArray(Component[]::new);
    }

    private Component[] cohesiveRow() {
        return new Component[] {cohesiveField, cohesiveInput, ComponentFactory.createSpacer()};
    }

    @Override
    public boolean isModified() {
        // The || short-circuits, so the process panel is not queried when the checkbox already
        // reports a change.
        return cohesiveInput.isModified() || processPanel.isModified();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    private void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void apply() {
        // The kind is not written here; the checkbox action has already stored it.
        processPanel.apply();
    }

    private void applyCohesive() {
        SedimentKind kind = SedimentKind.fromLabel(cohesiveInput.getSelectedValue());
        basin.setMethod(kind);
    }
}
