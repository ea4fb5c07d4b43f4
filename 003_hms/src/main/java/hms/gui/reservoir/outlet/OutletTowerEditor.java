/*
 * Edits an outlet tower structure in six rows: level count, cross-section area, base elevation,
 * base orifice area, base orifice coefficient and hydraulic conductivity. Refresh methods copy
 * model values into the controls, and an OutletTowerDataListener is attached once every control
 * exists. Values go back to the model through apply, except the level count, which the spinner
 * also writes as soon as it changes. dispose only detaches the model listener.
 */
package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.hydraulics.HydraulicsListener;
import hms.model.basin.hydraulics.OutletTower;
import hms.model.basin.hydraulics.OutletTowerListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Panel to allow setting of outlet tower parameters, including level counts and base orifice parameters.
 */
class OutletTowerEditor extends AbstractOutflowEditor {

    private final OutletTower element;
    /**
     * Model listener on the tower, created after the controls and released by dispose.
     */
    private final OutletTowerListener listener;

    private LabeledField levelCountLabel;
    private IntSpinner levelCountSpinner;
    private LabeledField crossSectionAreaLabel;
    private NumberField crossSectionAreaField;
    private LabeledField baseElevLabel;
    private NumberField baseElevField;
    private LabeledField baseOrificeAreaLabel;
    private NumberField baseOrificeAreaField;
    private LabeledField baseOrificeCoeffLabel;
    private NumberField baseOrificeCoeffField;
    private LabeledField conductivityLabel;
    private NumberField conductivityField;

    /**
     * The model listener is attached only after every control has been built and loaded from the
     * tower.
     */
    public OutletTowerEditor(final OutletTower element) {
        this.element = element;
        buildComponents();
        listener = new OutletTowerDataListener(this, this.element);
    }

    @Override
    public void dispose() {
        Optional.ofNullable(listener).ifPresent(HydraulicsListener::detach);
    }

    private void buildComponents() {
        buildLevelCount();
        buildCrossSectionArea();
        buildBaseElev();
        buildBaseOrificeArea();
        buildBaseOrificeCoeff();
        buildConductivity();
    }

    private void buildLevelCount() {
        levelCountLabel = new LabeledField(Messages.get("ROT_LevelCount_L"), true); //$NON-NLS-1$
        levelCountLabel.setToolTipText(Messages.get("ROT_LevelCount_TT")); //$NON-NLS-1$
        levelCountSpinner = new IntSpinner();
        // The spinner limits level counts to 0 through 20.
        levelCountSpinner.setRange(0, 20);
        // The count is loaded before the change listener is added, so setting the initial count
        // does not immediately write it back to the tower.
        refreshLevelCount();
        // Unlike the other fields, every spinner change is written to the tower at once rather
        // than waiting for apply.
        levelCountSpinner.addChangeListener(_evt -> saveLevelCount());
    }

    private void buildCrossSectionArea() {
        crossSectionAreaLabel = new LabeledField(Messages.get("ROT_CrossSectionArea_L"), true); //$NON-NLS-1$
        crossSectionAreaLabel.setToolTipText(Messages.get("ROT_CrossSectionArea_TT")); //$NON-NLS-1$
        crossSectionAreaField = new NumberField(Units.NUMBER.getFormat());
        refreshCrossSectionArea();
    }

    private void buildBaseElev() {
        baseElevLabel = new LabeledField(Messages.get("ROT_BaseElev_L"), true); //$NON-NLS-1$
        baseElevLabel.setToolTipText(Messages.get("ROT_BaseElev_TT")); //$NON-NLS-1$
        baseElevField = new NumberField(Units.NUMBER.getFormat());
        refreshBaseElev();
    }

    private void buildBaseOrificeArea() {
        baseOrificeAreaLabel = new LabeledField(Messages.get("ROT_BaseOrificeArea_L"), true); //$NON-NLS-1$
        baseOrificeAreaLabel.setToolTipText(Messages.get("ROT_BaseOrificeArea_TT")); //$NON-NLS-1$
        baseOrificeAreaField = new NumberField(Units.NUMBER.getFormat());
        refreshBaseOrificeArea();
    }

    private void buildBaseOrificeCoeff() {
        baseOrificeCoeffLabel = new LabeledField(Messages.get("ROT_BaseOrificeCoefficient_L"), true); //$NON-NLS-1$
        baseOrificeCoeffLabel.setToolTipText(Messages.get("ROT_BaseOrificeCoefficient_TT")); //$NON-NLS-1$
        baseOrificeCoeffField = new NumberField(Units.NUMBER.getFormat());
        refreshBaseOrificeCoeff();
    }

    private void buildConductivity() {
        conductivityLabel = new LabeledField(Messages.get("ROT_HydraulicConductivity_L"), true); //$NON-NLS-1$
        conductivityLabel.setToolTipText(Messages.get("ROT_HydraulicConductivity_TT")); //$NON-NLS-1$
        conductivityField = new NumberField(Units.NUMBER.getFormat());
        refreshConductivity();
    }

    final void refreshLevelCount() {
        // A null element gives a level count of 0.
        final int levelCount = Optional
                .ofNullable(element)
                .map(OutletTower::getLevelCount)
                .orElse(0);
        levelCountSpinner.setValue(levelCount);
        levelCountSpinner.setInitialValue(levelCount);
    }

    final void refreshCrossSectionArea() {
        // Value and units come from one ParamRange. With a null element both are empty, leaving a
        // blank field and a label without units.
        final Optional<ParamRange> quantity = Optional
                .ofNullable(element)
                .map(OutletTower::getCrossSectionArea);
        final String value = quantity.map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        final String units = quantity.map(ParamRange::getUnits).orElse(""); //$NON-NLS-1$
        crossSectionAreaLabel.setUnits(units);
        crossSectionAreaField.setNumberText(value);
    }

    final void refreshBaseElev() {
        // The base elevation row is backed by the tower's getElevation value and written back
        // through setElevation.
        final Optional<ParamRange> quantity = Optional
                .ofNullable(element)
                .map(OutletTower::getElevation);
        final String value = quantity.map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        final String units = quantity.map(ParamRange::getUnits).orElse(""); //$NON-NLS-1$
        baseElevLabel.setUnits(units);
        baseElevField.setNumberText(value);
    }

    final void refreshBaseOrificeArea() {
        // The base orifice area row reads getOrificeArea, with its units shown on the label.
        final Optional<ParamRange> quantity = Optional
                .ofNullable(element)
                .map(OutletTower::getOrificeArea);
        final String value = quantity.map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        final String units = quantity.map(ParamRange::getUnits).orElse(""); //$NON-NLS-1$
        baseOrificeAreaLabel.setUnits(units);
        baseOrificeAreaField.setNumberText(value);
    }

    final void refreshBaseOrificeCoeff() {
        // Only the number text is set; the coefficient label gets no units, unlike the other
        // numeric rows.
        final String value = Optional
                .ofNullable(element)
                .map(OutletTower::getCoefficient)
                .map(ParamRange::toString)
                .orElse(""); //$NON-NLS-1$
        baseOrificeCoeffField.setNumberText(value);
    }

    final void refreshConductivity() {
        // Conductivity shows its units on the label like the area and elevation rows.
        final Optional<ParamRange> quantity = Optional
                .ofNullable(element)
                .map(OutletTower::getConductivity);
        final String value = quantity.map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        final String units = quantity.map(ParamRange::getUnits).orElse(""); //$NON-NLS-1$
        conductivityLabel.setUnits(units);
        conductivityField.setNumberText(value);
    }

    @Override
    public Component[] getComponents() {
        // Rows are appended in display order, each a label, control and filler, giving 18
        // components in all.
        final List<Component> list = new ArrayList<>();
        Collections.addAll(list, levelCountComponents());
        Collections.addAll(list, crossSectionComponents());
        Collections.addAll(list, baseElevComponents());
        Collections.addAll(list, baseOrificeAreaComponents());
        Collections.addAll(list, baseOrificeCoeffComponents());
        Collections.addAll(list, conductivityComponents());
        return list.toArray(Component[]::new);
    }

    private Component[] levelCountComponents() {
        return new Component[] { levelCountLabel, levelCountSpinner, ComponentFactory.createFiller() };
    }

    private Component[] crossSectionComponents() {
        return new Component[] { crossSectionAreaLabel, crossSectionAreaField, ComponentFactory.createFiller() };
    }

    private Component[] baseElevComponents() {
        return new Component[] { baseElevLabel, baseElevField, ComponentFactory.createFiller() };
    }

    private Component[] baseOrificeAreaComponents() {
        return new Component[] { baseOrificeAreaLabel, baseOrificeAreaField, ComponentFactory.createFiller() };
    }

    private Component[] baseOrificeCoeffComponents() {
        return new Component[] { baseOrificeCoeffLabel, baseOrificeCoeffField, ComponentFactory.createFiller() };
    }

    private Component[] conductivityComponents() {
        return new Component[] { conductivityLabel, conductivityField, ComponentFactory.createFiller() };
    }

    @Override
    public void apply() {
        // saveLevelCount runs again here although the spinner already saved on change, so apply
        // always writes all six values.
        saveLevelCount();
        saveCrossSectionArea();
        saveBaseElev();
        saveBaseOrificeArea();
        saveBaseOrificeCoeff();
        saveConductivity();
    }

    private void saveLevelCount() {
        // The count is passed as an int, unlike the text setters used for the other five fields.
        final int levelCount = levelCountSpinner.getIntValue();
        Optional
                .ofNullable(element)
                .ifPresent(tower -> tower.setLevelCount(levelCount));
    }

    private void saveCrossSectionArea() {
        // The raw field text is handed to the tower unparsed; with a null element nothing is
        // written.
        final String text = crossSectionAreaField.getText();
        Optional
                .ofNullable(element)
                .ifPresent(tower -> tower.setCrossSectionArea(text));
    }

    private void saveBaseElev() {
        // Written through setElevation, the counterpart of the getElevation value shown by
        // refreshBaseElev.
        final String text = baseElevField.getText();
        Optional
                .ofNullable(element)
                .ifPresent(tower -> tower.setElevation(text));
    }

    private void saveBaseOrificeArea() {
        // The base orifice area goes through setOrificeArea, matching getOrificeArea in
        // refreshBaseOrificeArea.
        final String text = baseOrificeAreaField.getText();
        Optional
                .ofNullable(element)
                .ifPresent(tower -> tower.setOrificeArea(text));
    }

    private void saveBaseOrificeCoeff() {
        // The base orifice coefficient is written through setCoefficient, the setter matching
        // getCoefficient.
        final String text = baseOrificeCoeffField.getText();
        Optional
                .ofNullable(element)
                .ifPresent(tower -> tower.setCoefficient(text));
    }

    private void saveConductivity() {
        // Conductivity text is saved through setConductivity, the counterpart of getConductivity.
        final String text = conductivityField.getText();
        Optional
                .ofNullable(element)
                .ifPresent(tower -> tower.setConductivity(text));
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Each control reports its own modified state; any one true marks the editor as having
        // unsaved changes, including the level count even though it saves on change.
        final boolean levelCountChanged = levelCountSpinner.isModified();
        final boolean crossSectionAreaChanged = crossSectionAreaField.isModified();
        final boolean baseElevChanged = baseElevField.isModified();
        final boolean baseOrificeAreaChanged = baseOrificeAreaField.isModified();
        final boolean baseOrificeCoeffChanged = baseOrificeCoeffField.isModified();
        final boolean conductivityChanged = conductivityField.isModified();
        return levelCountChanged || crossSectionAreaChanged || baseElevChanged || baseOrificeAreaChanged || baseOrificeCoeffChanged || conductivityChanged;
    }

}
