/*
 * Edits the Muskingum sediment routing parameters of a reach: an attenuation value and a travel
 * time for each of six grain classes, from clay to boulder. Values flow from the MuskingumRoute
 * into twelve NumberFields through the update methods. They flow back through the save methods,
 * which pass each field's text to the route. A MuskingumSedimentBinding calls the matching update
 * method when one route value changes, and a SedimentMethodBinding on the reach's sediment
 * settings calls recalculate and fireRefresh when the grade scale changes. Cobble and boulder rows
 * are laid out only for one grade-scale version, yet they are loaded, saved and checked for
 * changes like the others.
 */
package hms.gui.basin.editor.reach;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Reach;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.MuskingumRoute;
import hms.model.basin.sediment.SedimentDataListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class MuskingumSedimentPanel extends SedimentMethodPanel {
    private final Reach model;
    /**
     * Cast once in the constructor. Every update and save method uses this reference, not whatever
     * route the reach holds later, so a method switch needs a new panel, which ReachSedimentPanel
     * builds in rebuildMethodPanel.
     */
    private final MuskingumRoute sediment;
    /**
     * Reports per-grain value changes from the route. It is made once and is released only in
     * dispose.
     */
    private final SedimentDataListener paramListener;
    /**
     * Listens to the reach's sediment settings. rebindElement reassigns it, and dispose detaches
     * whichever one was assigned last.
     */
    private SedimentListener elementListener;
    /**
     * Each grain has a label and a number field for attenuation and another pair for travel time.
     * A label and its field always go into the same row.
     */
    private LabeledField clayAttenuationLabel;
    private NumberField clayAttenuationField;
    private LabeledField clayTravelLabel;
    private NumberField clayTravelField;
    private LabeledField siltAttenuationLabel;
    private NumberField siltAttenuationField;
    private LabeledField siltTravelLabel;
    private NumberField siltTravelField;
    private LabeledField sandAttenuationLabel;
    private NumberField sandAttenuationField;
    private LabeledField sandTravelLabel;
    private NumberField sandTravelField;
    private LabeledField gravelAttenuationLabel;
    private NumberField gravelAttenuationField;
    private LabeledField gravelTravelLabel;
    private NumberField gravelTravelField;
    private LabeledField cobbleAttenuationLabel;
    private NumberField cobbleAttenuationField;
    private LabeledField cobbleTravelLabel;
    private NumberField cobbleTravelField;
    private LabeledField boulderAttenuationLabel;
    private NumberField boulderAttenuationField;
    private LabeledField boulderTravelLabel;
    private NumberField boulderTravelField;

    MuskingumSedimentPanel(Reach options) {
        this.model = options;
        // The cast throws ClassCastException unless the reach's route is a MuskingumRoute.
        // SedimentMethodPanel.create builds this panel only when the route method is MUSKINGUM.
        this.sediment = (MuskingumRoute) options.getSedimentModel().getRoute();
        // Both listeners are made before the controls. initControls then fills every field from
        // the route, so the panel shows model values as soon as construction ends.
        this.paramListener = createParamListener();
        rebindElement();
        initControls();
    }

    /**
     * Creates the settings listener for the reach's current sediment settings. The base class's
     * createListener wraps this panel in a SedimentMethodBinding, which calls recalculate and
     * fireRefresh on grade-scale changes.
     */
    public void rebindElement() {
        this.elementListener = createListener(this.model.getSedimentSettings());
    }

    private SedimentDataListener createParamListener() {
        return new MuskingumSedimentBinding(this, this.sediment);
    }

    @Override
    public void dispose() {
        // Detaching both listeners stops route and settings changes from calling the update
        // methods or recalculate on this panel after it is disposed.
        if (this.paramListener != null) {
            this.paramListener.detach();
        }
        if (this.elementListener != null) {
            this.elementListener.detach();
        }
    }

    /**
     * This order is only the creation order. The on-screen order comes from getComponents.
     */
    private void initControls() {
        initClayAttenuation();
        initClayTravel();
        initSiltAttenuation();
        initSiltTravel();
        initSandAttenuation();
        initSandTravel();
        initGravelAttenuation();
        initGravelTravel();
        initCobbleAttenuation();
        initCobbleTravel();
        initBoulderAttenuation();
        initBoulderTravel();
    }

    /**
     * Every init method follows the same pattern: label text and tooltip come from Messages keys,
     * the field uses the general number format from Units.GENERAL, and the matching update method
     * fills it from the route. The update must come after the field is assigned, because it writes
     * into that field.
     */
    private void initClayAttenuation() {
        this.clayAttenuationLabel = new LabeledField(Messages.getString("HMR_ClayAttenuation_L"));
        this.clayAttenuationLabel.setToolTipText(Messages.getString("HMR_ClayAttenuation_TT"));
        this.clayAttenuationField = new NumberField(Units.GENERAL.getFormat());
        updateClayAttenuation();
    }

    private void initClayTravel() {
        this.clayTravelLabel = new LabeledField(Messages.getString("HMR_ClayTravel_L"));
        this.clayTravelLabel.setToolTipText(Messages.getString("HMR_ClayTravel_TT"));
        this.clayTravelField = new NumberField(Units.GENERAL.getFormat());
        updateClayTravel();
    }

    private void initSiltAttenuation() {
        this.siltAttenuationLabel = new LabeledField(Messages.getString("HMR_SiltAttenuation_L"));
        this.siltAttenuationLabel.setToolTipText(Messages.getString("HMR_SiltAttenuation_TT"));
        this.siltAttenuationField = new NumberField(Units.GENERAL.getFormat());
        updateSiltAttenuation();
    }

    private void initSiltTravel() {
        this.siltTravelLabel = new LabeledField(Messages.getString("HMR_SiltTravel_L"));
        this.siltTravelLabel.setToolTipText(Messages.getString("HMR_SiltTravel_TT"));
        this.siltTravelField = new NumberField(Units.GENERAL.getFormat());
        updateSiltTravel();
    }

    private void initSandAttenuation() {
        this.sandAttenuationLabel = new LabeledField(Messages.getString("HMR_SandAttenuation_L"));
        this.sandAttenuationLabel.setToolTipText(Messages.getString("HMR_SandAttenuation_TT"));
        this.sandAttenuationField = new NumberField(Units.GENERAL.getFormat());
        updateSandAttenuation();
    }

    private void initSandTravel() {
        this.sandTravelLabel = new LabeledField(Messages.getString("HMR_SandTravel_L"));
        this.sandTravelLabel.setToolTipText(Messages.getString("HMR_SandTravel_TT"));
        this.sandTravelField = new NumberField(Units.GENERAL.getFormat());
        updateSandTravel();
    }

    private void initGravelAttenuation() {
        this.gravelAttenuationLabel = new LabeledField(Messages.getString("HMR_GravelAttenuation_L"));
        this.gravelAttenuationLabel.setToolTipText(Messages.getString("HMR_GravelAttenuation_TT"));
        this.gravelAttenuationField = new NumberField(Units.GENERAL.getFormat());
        updateGravelAttenuation();
    }

    private void initGravelTravel() {
        this.gravelTravelLabel = new LabeledField(Messages.getString("HMR_GravelTravel_L"));
        this.gravelTravelLabel.setToolTipText(Messages.getString("HMR_GravelTravel_TT"));
        this.gravelTravelField = new NumberField(Units.GENERAL.getFormat());
        updateGravelTravel();
    }

    /**
     * Cobble and boulder controls are built even when their rows will not be shown, so saveValues,
     * hasChanges and recalculate can always reach them.
     */
    private void initCobbleAttenuation() {
        this.cobbleAttenuationLabel = new LabeledField(Messages.getString("HMR_CobbleAttenuation_L"));
        this.cobbleAttenuationLabel.setToolTipText(Messages.getString("HMR_CobbleAttenuation_TT"));
        this.cobbleAttenuationField = new NumberField(Units.GENERAL.getFormat());
        updateCobbleAttenuation();
    }

    private void initCobbleTravel() {
        this.cobbleTravelLabel = new LabeledField(Messages.getString("HMR_CobbleTravel_L"));
        this.cobbleTravelLabel.setToolTipText(Messages.getString("HMR_CobbleTravel_TT"));
        this.cobbleTravelField = new NumberField(Units.GENERAL.getFormat());
        updateCobbleTravel();
    }

    private void initBoulderAttenuation() {
        this.boulderAttenuationLabel = new LabeledField(Messages.getString("HMR_BoulderAttenuation_L"));
        this.boulderAttenuationLabel.setToolTipText(Messages.getString("HMR_BoulderAttenuation_TT"));
        this.boulderAttenuationField = new NumberField(Units.GENERAL.getFormat());
        updateBoulderAttenuation();
    }

    private void initBoulderTravel() {
        this.boulderTravelLabel = new LabeledField(Messages.getString("HMR_BoulderTravel_L"));
        this.boulderTravelLabel.setToolTipText(Messages.getString("HMR_BoulderTravel_TT"));
        this.boulderTravelField = new NumberField(Units.GENERAL.getFormat());
        updateBoulderTravel();
    }

    @Override
    public void loadValues() {
        updateClayAttenuation();
        updateClayTravel();
        updateSiltAttenuation();
        updateSiltTravel();
        updateSandAttenuation();
        updateSandTravel();
        updateGravelAttenuation();
        updateGravelTravel();
        updateCobbleAttenuation();
        updateCobbleTravel();
        updateBoulderAttenuation();
        updateBoulderTravel();
    }

    /**
     * Each update method shows one route value by setting the ParamRange's toString text as the
     * field value. These methods are package-private and final so MuskingumSedimentBinding can
     * call them. They run during init, loadValues, recalculate and the binding callbacks.
     */
    final void updateClayAttenuation() {
        String val = this.sediment.getAttenuation(GrainType.CLAY).toString();
        this.clayAttenuationField.setValue(val);
    }

    /**
     * Travel time takes the same path as attenuation but reads getTravelTime for the grain.
     */
    final void updateClayTravel() {
        String val = this.sediment.getTravelTime(GrainType.CLAY).toString();
        this.clayTravelField.setValue(val);
    }

    final void updateSiltAttenuation() {
        String val = this.sediment.getAttenuation(GrainType.SILT).toString();
        this.siltAttenuationField.setValue(val);
    }

    final void updateSiltTravel() {
        String val = this.sediment.getTravelTime(GrainType.SILT).toString();
        this.siltTravelField.setValue(val);
    }

    final void updateSandAttenuation() {
        String val = this.sediment.getAttenuation(GrainType.SAND).toString();
        this.sandAttenuationField.setValue(val);
    }

    final void updateSandTravel() {
        String val = this.sediment.getTravelTime(GrainType.SAND).toString();
        this.sandTravelField.setValue(val);
    }

    final void updateGravelAttenuation() {
        String val = this.sediment.getAttenuation(GrainType.GRAVEL).toString();
        this.gravelAttenuationField.setValue(val);
    }

    final void updateGravelTravel() {
        String val = this.sediment.getTravelTime(GrainType.GRAVEL).toString();
        this.gravelTravelField.setValue(val);
    }

    /**
     * The cobble and boulder updates are also the ones that recalculate runs after a grade-scale
     * change.
     */
    final void updateCobbleAttenuation() {
        String val = this.sediment.getAttenuation(GrainType.COBBLE).toString();
        this.cobbleAttenuationField.setValue(val);
    }

    final void updateCobbleTravel() {
        String val = this.sediment.getTravelTime(GrainType.COBBLE).toString();
        this.cobbleTravelField.setValue(val);
    }

    final void updateBoulderAttenuation() {
        String val = this.sediment.getAttenuation(GrainType.BOULDER).toString();
        this.boulderAttenuationField.setValue(val);
    }

    final void updateBoulderTravel() {
        String val = this.sediment.getTravelTime(GrainType.BOULDER).toString();
        this.boulderTravelField.setValue(val);
    }

    @Override
    public Component[] getComponents() {
        // Each row adds three components: a label, its field and a spacer. The list holds 24
        // components for the first four grains, and 36 when the cobble and boulder rows are added.
        List<Component> rows = new ArrayList<>();
        rows.addAll(List.of(clayAttenuationRow()));
        rows.addAll(List.of(clayTravelRow()));
        rows.addAll(List.of(siltAttenuationRow()));
        rows.addAll(List.of(siltTravelRow()));
        rows.addAll(List.of(sandAttenuationRow()));
        rows.addAll(List.of(sandTravelRow()));
        rows.addAll(List.of(gravelAttenuationRow()));
        rows.addAll(List.of(gravelTravelRow()));
        // Cobble and boulder rows are shown only for the AGU 20 grade scale
        if (Objects.equals(this.model.getSedimentSettings().getGradeScale().getVersion(), ModelVersion.AGU_20)) {
            rows.addAll(List.of(cobbleAttenuationRow()));
            rows.addAll(List.of(cobbleTravelRow()));
            rows.addAll(List.of(boulderAttenuationRow()));
            rows.addAll(List.of(boulderTravelRow()));
        }
        // The generator receives the list size, 24 or 36, and returns an array of exactly that
        // length for the list to fill.
        return rows.toArray(size -> {
            return new Component[size];
        });
    }

    /**
     * Each row method calls ComponentFactory.createSpacer every time but reuses the same label and
     * field objects, so repeated getComponents calls place the same controls.
     */
    private Component[] clayAttenuationRow() {
        return new Component[]{this.clayAttenuationLabel, this.clayAttenuationField, ComponentFactory
                .createSpacer()};
    }

    private Component[] clayTravelRow() {
        return new Component[]{this.clayTravelLabel, this.clayTravelField, ComponentFactory.createSpacer()};
    }

    private Component[] siltAttenuationRow() {
        return new Component[]{this.siltAttenuationLabel, this.siltAttenuationField, ComponentFactory
                .createSpacer()};
    }

    private Component[] siltTravelRow() {
        return new Component[]{this.siltTravelLabel, this.siltTravelField, ComponentFactory.createSpacer()};
    }

    private Component[] sandAttenuationRow() {
        return new Component[]{this.sandAttenuationLabel, this.sandAttenuationField, ComponentFactory
                .createSpacer()};
    }

    private Component[] sandTravelRow() {
        return new Component[]{this.sandTravelLabel, this.sandTravelField, ComponentFactory.createSpacer()};
    }

    private Component[] gravelAttenuationRow() {
        return new Component[]{this.gravelAttenuationLabel, this.gravelAttenuationField,
                ComponentFactory.createSpacer()};
    }

    private Component[] gravelTravelRow() {
        return new Component[]{this.gravelTravelLabel, this.gravelTravelField, ComponentFactory
                .createSpacer()};
    }

    /**
     * getComponents places the cobble and boulder rows only for the AGU 20 grade scale, but these
     * row methods have no condition of their own.
     */
    private Component[] cobbleAttenuationRow() {
        return new Component[]{this.cobbleAttenuationLabel, this.cobbleAttenuationField,
                ComponentFactory.createSpacer()};
    }

    private Component[] cobbleTravelRow() {
        return new Component[]{this.cobbleTravelLabel, this.cobbleTravelField, ComponentFactory
                .createSpacer()};
    }

    private Component[] boulderAttenuationRow() {
        return new Component[]{this.boulderAttenuationLabel, this.boulderAttenuationField,
                ComponentFactory.createSpacer()};
    }

    private Component[] boulderTravelRow() {
        return new Component[]{this.boulderTravelLabel, this.boulderTravelField, ComponentFactory
                .createSpacer()};
    }

    @Override
    public void saveValues() {
        saveClayAttenuation();
        saveClayTravel();
        saveSiltAttenuation();
        saveSiltTravel();
        saveSandAttenuation();
        saveSandTravel();
        saveGravelAttenuation();
        saveGravelTravel();
        saveCobbleAttenuation();
        saveCobbleTravel();
        saveBoulderAttenuation();
        saveBoulderTravel();
    }

    /**
     * Each save method passes its field's current text to the route setter for its grain. Nothing
     * is compared first, so unchanged values are written as well.
     */
    private void saveClayAttenuation() {
        this.sediment.setAttenuation(GrainType.CLAY, this.clayAttenuationField.getText());
    }

    private void saveClayTravel() {
        this.sediment.setTravelTime(GrainType.CLAY, this.clayTravelField.getText());
    }

    private void saveSiltAttenuation() {
        this.sediment.setAttenuation(GrainType.SILT, this.siltAttenuationField.getText());
    }

    private void saveSiltTravel() {
        this.sediment.setTravelTime(GrainType.SILT, this.siltTravelField.getText());
    }

    private void saveSandAttenuation() {
        this.sediment.setAttenuation(GrainType.SAND, this.sandAttenuationField.getText());
    }

    private void saveSandTravel() {
        this.sediment.setTravelTime(GrainType.SAND, this.sandTravelField.getText());
    }

    private void saveGravelAttenuation() {
        this.sediment.setAttenuation(GrainType.GRAVEL, this.gravelAttenuationField.getText());
    }

    private void saveGravelTravel() {
        this.sediment.setTravelTime(GrainType.GRAVEL, this.gravelTravelField.getText());
    }

    private void saveCobbleAttenuation() {
        this.sediment.setAttenuation(GrainType.COBBLE, this.cobbleAttenuationField.getText());
    }

    private void saveCobbleTravel() {
        this.sediment.setTravelTime(GrainType.COBBLE, this.cobbleTravelField.getText());
    }

    private void saveBoulderAttenuation() {
        this.sediment.setAttenuation(GrainType.BOULDER, this.boulderAttenuationField.getText());
    }

    private void saveBoulderTravel() {
        this.sediment.setTravelTime(GrainType.BOULDER, this.boulderTravelField.getText());
    }

    @Override
    public boolean hasChanges() {
        return this.clayAttenuationField.isModified() || this.clayTravelField.isModified()
                || this.siltAttenuationField.isModified() || this.siltTravelField
                .isModified() || this.sandAttenuationField.isModified() || this.sandTravelField
                .isModified() || this.gravelAttenuationField.isModified() || this.gravelTravelField
                .isModified() || this.cobbleAttenuationField.isModified() || this.cobbleTravelField
                .isModified() || this.boulderAttenuationField.isModified() || this.boulderTravelField
                .isModified();
    }

    @Override
    void recalculate() {
        updateCobbleAttenuation();
        updateCobbleTravel();
        updateBoulderAttenuation();
        updateBoulderTravel();
    }
}
