/*
 * Abstract base for sediment editors. It builds a basin context and a type definition through two
 * subclass factories, then creates up to three sub-panels, one for each sediment interface the
 * context implements, plus a fall-velocity row. Every sub-panel's property events are re-fired to
 * this panel's own listeners as "Refresh". Refresh, apply and dispose are passed on to whichever
 * sub-panels exist. A subclass must call recalculate before any init method, because each init
 * method inspects or reads basinSediment.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.FallVelocityInput;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.sediment.BasinContext;
import hms.model.basin.sediment.ErosionProvider;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.Resettable;
import hms.model.basin.sediment.SedimentTransportHost;
import hms.model.basin.sediment.SedimentTransportSource;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class AbstractSedimentPanel implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    /**
     * Listeners added here receive the "Refresh" and "Done" events fired by this panel.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * A single shared instance, so dispose removes exactly the listener that each init method
     * added. Any sub-panel event, whatever its name, becomes "Refresh".
     */
    private final PropertyChangeListener refreshListener = e -> fireRefresh();

    /**
     * Null until recalculate runs. Every init and update step reads it.
     */
    private BasinContext basinSediment;
    /**
     * Reset in dispose when present.
     */
    private Resettable sedimentTypeDef;

    /**
     * Each sub-panel stays null when basinSediment lacks the matching interface, so every refresh,
     * apply and dispose step checks it for null first.
     */
    PotentialPanel settlingPanel;
    CohesivePanel cohesivePanel;

    LabeledField fallVelocityField;
    FallVelocityInput fallVelocityInput;

    SettlingVelocityPanel nonCohesivePanel;


    abstract BasinContext createBasinSediment();
    abstract Resettable createTypeDefinition();

    /**
     * Replaces both objects with fresh ones from the factories. Panels created earlier keep the
     * context they were given.
     */
    void recalculate() {
        basinSediment = createBasinSediment();
        sedimentTypeDef = createTypeDefinition();
    }

    /**
     * Called before recalculate, basinSediment is null and instanceof is false, so no panel is
     * created and no error is raised.
     */
    void initSettlingPanel() {
        if (basinSediment instanceof ErosionProvider erosion2) {
            settlingPanel = new PotentialPanel(erosion2);
            settlingPanel.addPropertyChangeListener(refreshListener);
        }
    }

    void initCohesivePanel() {
        if (basinSediment instanceof SedimentTransportHost basin2) {
            cohesivePanel = new CohesivePanel(basin2);
            cohesivePanel.addPropertyChangeListener(refreshListener);
        }
    }

    void initNonCohesivePanel() {
        if (basinSediment instanceof SedimentTransportSource basin2) {
            nonCohesivePanel = new SettlingVelocityPanel(basin2);
            nonCohesivePanel.addPropertyChangeListener(refreshListener);
        }
    }

    /**
     * Requires recalculate first, because updateFallVelocity calls getRecord on basinSediment.
     */
    void initFallVelocity() {
        fallVelocityField = new LabeledField(Messages.getString("BasinSed_FallVelocity_L"), true);
        fallVelocityField.setToolTipText(Messages.getString("BasinSed_FallVelocity_TT"));

        fallVelocityInput = new FallVelocityInput();
        updateFallVelocity();
    }

    void refreshSettlingPanel() {
        if (settlingPanel != null) {
            settlingPanel.refresh();
        }
    }

    void refreshCohesivePanel() {
        if (cohesivePanel != null) {
            cohesivePanel.refresh();
        }
    }


    void refreshNonCohesivePanel() {
        if (nonCohesivePanel != null) {
            nonCohesivePanel.refresh();
        }
    }


    void updateFallVelocity() {
        FallVelocityMethod method = basinSediment.getRecord();
        // Unspecified is not listed: none is selected, so an untouched row is not modified.
        fallVelocityInput.setSelectedValue(method == FallVelocityMethod.UNSPECIFIED ? null : method.getLabel());
    }


    /** The hindered settling changed: the settling rows show it again. */
    void updateHinderedSettling() {
        refreshSettlingPanel();
    }


    /**
     * Has no null check, so callers may use it only when initSettlingPanel actually created the
     * panel. The same holds for the cohesive and non-cohesive accessors.
     */
    Component[] settlingComponents() {
        return settlingPanel.getComponents();
    }

    Component[] cohesiveComponents() {
        return cohesivePanel.getComponents();
    }

    Component[] fallVelocityComponents() {
        // A label, the combo and a spacer, matching the three-component rows of the sub-panels.
        return new Component[] {fallVelocityField, fallVelocityInput, ComponentFactory.createSpacer()};
    }

    Component[] nonCohesiveComponents() {
        return nonCohesivePanel.getComponents();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport suppresses an event only when old and new are equal and non-null, so
     * null/null always reaches listeners.
     */
    void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * SedimentTypePanel's listener disposes itself when it receives "Done".
     */
    void fireDone() {
        changeSupport.firePropertyChange("Done", null, null);
    }

    void applySettling() {
        if (settlingPanel != null) {
            settlingPanel.apply();
        }
    }

    void applyCohesive() {
        if (cohesivePanel != null) {
            cohesivePanel.apply();
        }
    }

    void applyNonCohesive() {
        if (nonCohesivePanel != null) {
            nonCohesivePanel.apply();
        }
    }

    void applyFallVelocity() {
        // Writes the chosen method back on every apply, even when the selection did not change.
        FallVelocityMethod method = FallVelocityMethod.fromLabel(fallVelocityInput.getSelectedValue());
        basinSediment.setRecord(method);
    }

    @Override
    public void dispose() {
        // The type definition is reset first. Each sub-panel is then disposed before its relay
        // listener is removed.
        if (sedimentTypeDef != null) {
            sedimentTypeDef.reset();
        }

        if (settlingPanel != null) {
            settlingPanel.dispose();
            settlingPanel.removePropertyChangeListener(refreshListener);
        }

        if (cohesivePanel != null) {
            cohesivePanel.dispose();
            cohesivePanel.removePropertyChangeListener(refreshListener);
        }

        if (nonCohesivePanel != null) {
            nonCohesivePanel.dispose();
            nonCohesivePanel.removePropertyChangeListener(refreshListener);
        }
    }
}
