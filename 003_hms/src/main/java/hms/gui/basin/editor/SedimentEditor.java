/*
 * Swing rows for the basin sediment settings. Values are loaded from the model at construction and
 * through two listeners: SedimentWeightListener handles gravity and weights, and
 * SedimentBasinListener handles the grade scale. apply writes every value back in a fixed order.
 * The grade scale combo fires "Refresh" so the host collects the rows again, because the
 * custom-grades row is present only for the CUSTOM scale. dispose must be called to detach both
 * listeners.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.GradeScaleInput;
import hms.gui.combo.YesNoCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment.ChildElement;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentProperties2;
import hms.model.basin.sediment.SedimentPropertiesObserver;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor for the basin's sediment properties: specific gravity, the unit weights of clay, silt and
 * sand/gravel, and the grade scale (with the grades of a custom one). Each row is a label field, an
 * input and a spacer.
 */
public class SedimentEditor
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {
    /**
     * Only "Refresh" is fired, from the grade scale combo's action.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final SedimentSettings basin;
    /**
     * Obtained once in the constructor; every read, write and listener uses this instance.
     */
    private final SedimentProperties2 sediment;
    /**
     * Both listeners are created before initComponents and detached in dispose.
     */
    private final SedimentListener basinListener;
    private final SedimentPropertiesObserver sedimentListener;

    private LabeledField specificGravityField;
    private NumberField specificGravityInput;

    private LabeledField clayWeightField;
    private NumberField clayWeightInput;

    private LabeledField siltWeightField;
    private NumberField siltWeightInput;

    private LabeledField sandWeightField;
    private NumberField sandWeightInput;

    private LabeledField gradeScaleField;
    private GradeScaleInput gradeScaleInput;
    private LabeledField gradesField;
    private CustomGradeTable gradesInput;

    private LabeledField sedimentEnabledField;
    private YesNoCombo sedimentEnabledInput;


    public SedimentEditor(SedimentSettings basin) {
        this.basin = basin;
        this.sediment = this.basin.getSedimentProperties();
        this.basinListener = createBasinListener();
        this.sedimentListener = createSedimentListener();

        initComponents();
    }

    private SedimentListener createBasinListener() {
        return new SedimentBasinListener(this, basin);
    }

    private SedimentPropertiesObserver createSedimentListener() {
        return new SedimentWeightListener(this, sediment);
    }

    @Override
    public void dispose() {
        basinListener.detach();
        sedimentListener.detach();
    }

    private void initComponents() {
        // The init order creates the fields; the row order on screen is set by getComponents.
        initSedimentEnabled();
        initSpecificGravity();
        initClayWeight();
        initSiltWeight();
        initSandWeight();
        initGradeScale();
    }

    private void initSedimentEnabled() {
        sedimentEnabledField = new LabeledField(Messages.getString("BasinSed_EnableSediment_L"));

        sedimentEnabledInput = new YesNoCombo();
        updateSedimentEnabled();
    }

    private void initSpecificGravity() {
        specificGravityField = new LabeledField(Messages.getString("BasinSed_SpecGravity_L"), true);
        specificGravityField.setToolTipText(Messages.getString("BasinSed_SpecGravity_TT"));

        specificGravityInput = new NumberField(Units.DEFAULT.getFormat());
        updateSpecificGravity();
    }

    private void initClayWeight() {
        // Empty until updateClayWeight chooses the label from the unit system; silt and sand work
        // the same way.
        clayWeightField = new LabeledField("", true);

        clayWeightInput = new NumberField(Units.DEFAULT.getFormat());
        updateClayWeight();
    }

    private void initSiltWeight() {
        siltWeightField = new LabeledField("", true);

        siltWeightInput = new NumberField(Units.DEFAULT.getFormat());
        updateSiltWeight();
    }

    private void initSandWeight() {
        sandWeightField = new LabeledField("", true);

        sandWeightInput = new NumberField(Units.DEFAULT.getFormat());
        updateSandWeight();
    }

    private void initGradeScale() {
        gradeScaleField = new LabeledField(Messages.getString("BasinSed_GradeScale_L"));
        gradeScaleField.setToolTipText(Messages.getString("BasinSed_GradeScale_TT"));

        gradeScaleInput = new GradeScaleInput();
        gradesField = new LabeledField(Messages.getString("BasinSed_CustomGrades_L"));
        gradesInput = new CustomGradeTable();
        // The current scale is loaded before the listener is added, so loading it fires no
        // "Refresh".
        updateGradeScale();
        // a custom scale shows the rows of its grades
        gradeScaleInput.addActionListener(e -> changeSupport.firePropertyChange("Refresh", null, null));
    }

    @Override
    public void refresh() {
        // The grade scale is not reloaded here; it updates through
        // SedimentBasinListener.onGradeScale.
        updateSedimentEnabled();
        updateSpecificGravity();
        updateClayWeight();
        updateSiltWeight();
        updateSandWeight();
    }

    final void updateSedimentEnabled() {
        sedimentEnabledInput.setSelection(basin.getBasin().hasSediment() ? YesNoCombo.YES : YesNoCombo.NO);
    }

    final void updateSpecificGravity() {
        // Unlike the weight rows, no units are set on this label.
        ParamRange quantity = sediment.getSpecificGravity();
        specificGravityInput.setValue(quantity.toString());
    }

    final void updateClayWeight() {
        final String L_US = Messages.getString("BasinSed_ClayWeight_US_L");
        final String L_SI = Messages.getString("BasinSed_ClayWeight_SI_L");
        final String TT_US = Messages.getString("BasinSed_ClayWeight_US_TT");
        final String TT_SI = Messages.getString("BasinSed_ClayWeight_SI_TT");

        ParamRange quantity = sediment.getUnitWeightClay();
        // A unit system of 1 selects the _US_ message keys; every other value selects the _SI_
        // keys. The same test is used for silt and sand.
        boolean isUsUnits = quantity.getUnitSystem() == 1;

        clayWeightField.setLabel(isUsUnits ? L_US : L_SI);
        clayWeightField.setToolTipText(isUsUnits ? TT_US : TT_SI);
        clayWeightField.setUnits(quantity.getUnits());
        clayWeightInput.setValue(quantity.toString());
    }

    final void updateSiltWeight() {
        final String L_US = Messages.getString("BasinSed_SiltWeight_US_L");
        final String L_SI = Messages.getString("BasinSed_SiltWeight_SI_L");
        final String TT_US = Messages.getString("BasinSed_SiltWeight_US_TT");
        final String TT_SI = Messages.getString("BasinSed_SiltWeight_SI_TT");

        ParamRange quantity = sediment.getUnitWeightSilt();
        boolean isUsUnits = quantity.getUnitSystem() == 1;

        siltWeightField.setLabel(isUsUnits ? L_US : L_SI);
        siltWeightField.setToolTipText(isUsUnits ? TT_US : TT_SI);
        siltWeightField.setUnits(quantity.getUnits());
        siltWeightInput.setValue(quantity.toString());
    }

    final void updateSandWeight() {
        final String L_US = Messages.getString("BasinSed_SandWeight_US_L");
        final String L_SI = Messages.getString("BasinSed_SandWeight_SI_L");
        final String TT_US = Messages.getString("BasinSed_SandWeight_US_TT");
        final String TT_SI = Messages.getString("BasinSed_SandWeight_SI_TT");

        ParamRange quantity = sediment.getUnitWeightSandGravel();
        boolean isUsUnits = quantity.getUnitSystem() == 1;

        sandWeightField.setLabel(isUsUnits ? L_US : L_SI);
        sandWeightField.setToolTipText(isUsUnits ? TT_US : TT_SI);
        sandWeightField.setUnits(quantity.getUnits());
        sandWeightInput.setValue(quantity.toString());
    }

    final void updateGradeScale() {
        BasinElement gradeScale = basin.getGradeScale();
        // With no grade scale element, the combo shows SIMPLE_4 and the table is loaded with the
        // null element.
        ModelVersion modelVersion = gradeScale != null ? gradeScale.getModelVersion() : ModelVersion.SIMPLE_4;
        gradeScaleInput.setSelectedValue(modelVersion.getLabel());
        gradesInput.load(gradeScale);
    }


    /**
     * Rows come back in display order with three components each, so six rows give 18 components.
     */
    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(sedimentEnabledField, sedimentEnabledInput, ComponentFactory.createSpacer()));
        components.addAll(List.of(specificGravityRow()));
        components.addAll(List.of(clayWeightRow()));
        components.addAll(List.of(siltWeightRow()));
        components.addAll(List.of(sandWeightRow()));
        components.addAll(List.of(gradeScaleRow()));
        // A CUSTOM selection adds the grades row, giving 21 components instead of 18.
        if (ModelVersion.fromLabel(gradeScaleInput.getSelectedValue()) == ModelVersion.CUSTOM) {
            components.addAll(List.of(gradesField, gradesInput, ComponentFactory.createSpacer()));
        }
        return components.toArray(Component[]::new);
    }

    private Component[] specificGravityRow() {
        return new Component[] {specificGravityField, specificGravityInput, ComponentFactory.createSpacer()};
    }

    private Component[] clayWeightRow() {
        return new Component[] {clayWeightField, clayWeightInput, ComponentFactory.createSpacer()};
    }

    private Component[] siltWeightRow() {
        return new Component[] {siltWeightField, siltWeightInput, ComponentFactory.createSpacer()};
    }

    private Component[] sandWeightRow() {
        return new Component[] {sandWeightField, sandWeightInput, ComponentFactory.createSpacer()};
    }

    private Component[] gradeScaleRow() {
        return new Component[] {gradeScaleField, gradeScaleInput, ComponentFactory.createSpacer()};
    }

    /**
     * Every input is queried, with no short-circuit; the result is true if any of the six reports
     * a change.
     */
    @Override
    public boolean isModified() {
        boolean modified = false;
        modified |= specificGravityInput.isModified();
        modified |= clayWeightInput.isModified();
        modified |= siltWeightInput.isModified();
        modified |= sandWeightInput.isModified();
        modified |= gradeScaleInput.isModified();
        modified |= sedimentEnabledInput.isModified();
        return modified;
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void apply() {
        // Every value is read before any setter runs, so change callbacks fired by a setter cannot
        // alter the values written by later ones.
        String specificGravity = specificGravityInput.getText();
        String clayWeight = clayWeightInput.getText();
        String siltWeight = siltWeightInput.getText();
        String sandWeight = sandWeightInput.getText();
        String gradeScale = gradeScaleInput.getSelectedValue();
        List<ChildElement> grades = gradesInput.grades();
        // Anything other than YES, including no selection, disables sediment.
        boolean sedimentEnabled = YesNoCombo.YES.equals(sedimentEnabledInput.getSelectedItem());

        setSpecificGravity(specificGravity);
        setClayWeight(clayWeight);
        setSiltWeight(siltWeight);
        setSandWeight(sandWeight);
        // The grade scale must be stored before setGrades, so that basin.getGradeScale() returns
        // the element for the newly chosen scale rather than the previous one.
        setGradeScale(gradeScale);
        gradesInput.setGrades(basin.getGradeScale(), grades);
        // Sediment enablement is written last, after all the properties.
        basin.setSedimentEnabled(sedimentEnabled);
    }

    private void setSpecificGravity(String specificGravity) {
        sediment.setSpecificGravity(specificGravity);
    }

    private void setClayWeight(String clayWeight) {
        sediment.setUnitWeightClay(clayWeight);
    }

    private void setSiltWeight(String siltWeight) {
        sediment.setUnitWeightSilt(siltWeight);
    }

    private void setSandWeight(String sandWeight) {
        sediment.setUnitWeightSandGravel(sandWeight);
    }

    private void setGradeScale(String gradeScale) {
        ModelVersion modelVersion = ModelVersion.fromLabel(gradeScale);
        basin.setGradeScale(modelVersion);
    }
}
