/*
 * Builds a reach's sediment tab from a method combo and three child panels: the routing-method
 * panel, a transport panel and a gradation panel. The combo writes its choice straight to the
 * reach's basin sediment model. A ReachSedimentBinding on that model updates the combo and
 * replaces the method panel when the route method changes. Every child sends its Refresh events
 * through one shared listener, so listeners on this panel hear one Refresh and can lay the tab out
 * again. Load, save, change checks and dispose each pass on to the combo and to all children.
 */
package hms.gui.basin.editor.reach;

import hms.Messages;
import hms.gui.basin.editor.BasinEditPanel;
import hms.gui.basin.editor.SedimentElementPanel;
import hms.gui.combo.SedimentTypeComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Reach;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.SedimentRouteMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class ReachSedimentPanel implements SedimentElementPanel {
    private final Reach model;
    /**
     * Null when the reach has no basin sediment model. In that case route-method changes are not
     * watched.
     */
    private BasinListener methodListener;
    private LabeledField sedimentLabel;
    private SedimentTypeComboBox sedimentCombo;
    /**
     * Replaced whenever the route method changes. Only the current instance is loaded, saved,
     * checked or shown.
     */
    private SedimentMethodPanel sedimentPanel;
    private BasinEditPanel transportPanel;
    private ReachSedEditPanel gradationPanel;
    /**
     * A single shared instance, so that the same object can later be removed from each child.
     */
    private final PropertyChangeListener refreshListener;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public ReachSedimentPanel(Reach model) {
        this.model = model;
        // Assigned before initPanels, because each child panel registers this listener as it is
        // built.
        this.refreshListener = evt -> {
            fireRefresh();
        };
        BasinModel basinModel = model.getSedimentModel();
        if (basinModel != null) {
            this.methodListener = createBinding(basinModel);
        }
        initPanels();
    }

    private BasinListener createBinding(BasinModel basinModel) {
        return new ReachSedimentBinding(this, basinModel);
    }

    private void initPanels() {
        initSedimentLabel();
        rebuildMethodPanel();
        initTransportPanel();
        initGradationPanel();
    }

    private void initSedimentLabel() {
        String labelText = Messages.getString("ElementReach_Sediment_L");
        String tooltip = Messages.getString("ElementReach_Sediment_TT");
        this.sedimentLabel = new LabeledField(labelText);
        this.sedimentLabel.setToolTipText(tooltip);
        this.sedimentLabel.setRequired(true);
        this.sedimentCombo = new SedimentTypeComboBox();
        refreshMethodCombo();
        // Every combo action writes the selection to the model at once, not only when saveValues
        // runs.
        this.sedimentCombo.addActionListener(event -> {
            saveMethodSelection();
        });
    }

    /**
     * Disposes the old method panel first so its route and settings listeners stop calling into
     * it. It then asks SedimentMethodPanel.create for a panel that matches the reach's current
     * route method.
     */
    final void rebuildMethodPanel() {
        if (this.sedimentPanel != null) {
            this.sedimentPanel.dispose();
        }
        this.sedimentPanel = SedimentMethodPanel.create(this.model);
        this.sedimentPanel.addPropertyChangeListener(this.refreshListener);
    }

    private void initTransportPanel() {
        this.transportPanel = BasinEditPanel.create(this.model);
        this.transportPanel.addPropertyChangeListener(this.refreshListener);
    }

    private void initGradationPanel() {
        this.gradationPanel = new ReachSedEditPanel(this.model);
        this.gradationPanel.addPropertyChangeListener(this.refreshListener);
    }

    @Override
    public void loadValues() {
        refreshMethodCombo();
        this.sedimentPanel.loadValues();
        this.transportPanel.loadValues();
        this.gradationPanel.loadValues();
    }

    final void refreshMethodCombo() {
        // A null sediment model or route makes this chain throw, and the combo then shows
        // UNSPECIFIED instead of failing.
        try {
            SedimentRouteMethod method = this.model.getSedimentModel().getRoute().getRouteMethod();
            this.sedimentCombo.setSedimentType(method);
        } catch (NullPointerException e) {
            this.sedimentCombo.setSedimentType(SedimentRouteMethod.UNSPECIFIED);
        }
    }

    @Override
    public Component[] getComponents() {
        // Rows come in tab order: the method combo row, the current method panel's rows, then the
        // transport rows and the gradation rows. The row count changes with the method, so callers
        // must ask again after a Refresh.
        List<Component> rows = new ArrayList<>();
        rows.addAll(List.of(sedimentRow()));
        rows.addAll(List.of(methodRow()));
        rows.addAll(List.of(this.transportPanel.getComponents()));
        rows.addAll(List.of(this.gradationPanel.getComponents()));
        return rows.toArray(size -> {
            return new Component[size];
        });
    }

    private Component[] sedimentRow() {
        return new Component[]{this.sedimentLabel, this.sedimentCombo, ComponentFactory.createSpacer()};
    }

    private Component[] methodRow() {
        return this.sedimentPanel.getComponents();
    }

    @Override
    public void saveValues() {
        saveMethodSelection();
        this.sedimentPanel.saveValues();
        this.transportPanel.saveValues();
        this.gradationPanel.saveValues();
    }

    private void saveMethodSelection() {
        // For a reach without a basin sediment model, the choice stays only in the combo.
        SedimentRouteMethod method = this.sedimentCombo.selectedSedimentType();
        BasinModel basinModel = this.model.getSedimentModel();
        if (basinModel != null) {
            basinModel.setMethod(method);
        }
    }

    @Override
    public boolean hasChanges() {
        // Checks only the current method panel, so edits in a panel already replaced by
        // rebuildMethodPanel are not counted.
        return this.sedimentCombo.isModified() || this.sedimentPanel.hasChanges() || this.transportPanel
                .hasChanges() || this.gradationPanel.hasChanges();
    }

    @Override
    public void dispose() {
        // Detaching first stops ReachSedimentBinding from rebuilding the method panel during
        // teardown or after it.
        if (this.methodListener != null) {
            this.methodListener.detach();
        }
        if (this.sedimentPanel != null) {
            this.sedimentPanel.dispose();
            this.sedimentPanel.removePropertyChangeListener(this.refreshListener);
        }
        if (this.transportPanel != null) {
            this.transportPanel.dispose();
            this.transportPanel.removePropertyChangeListener(this.refreshListener);
        }
        if (this.gradationPanel != null) {
            this.gradationPanel.dispose();
            this.gradationPanel.removePropertyChangeListener(this.refreshListener);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    void fireRefresh() {
        // PropertyChangeSupport suppresses an event only when old and new values are equal and
        // non-null, so passing null for both always delivers it.
        this.changeSupport.firePropertyChange("Refresh", null, null);
    }
}
