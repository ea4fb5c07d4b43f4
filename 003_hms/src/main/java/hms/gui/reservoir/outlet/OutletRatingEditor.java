/*
 * Edits an outlet rating structure in four rows: barrel count, elevation, area and coefficient.
 * Each refresh method copies one model value into its control, and the OutletRatingListener
 * created after the controls are built calls them when the model reports a change. apply writes
 * the control values back, the count as a string and the numbers as raw field text. dispose
 * detaches the listener.
 */
package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.ParamRange;
import hms.gui.basin.HasEditor;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.hydraulics.HydraulicsListener;
import hms.model.basin.hydraulics.OutletRatingElement;
import hms.model.basin.hydraulics.RatingListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Editor panel for an outlet rating structure, supporting numbers of barrels, elevation, area and coefficient.
 */
public class OutletRatingEditor extends AbstractOutflowEditor implements HasEditor {

    private final OutletRatingElement element;
    private final RatingListener elementListener;

    private LabeledField barrelsLabel;
    private IntSpinner barrelsSpinner;
    private LabeledField elevationLabel;
    private NumberField elevationField;
    private LabeledField areaLabel;
    private NumberField areaField;
    private LabeledField coefficientLabel;
    private NumberField coefficientField;

    public OutletRatingEditor(final OutletRatingElement element) {
        this.element = element;
        buildComponents();
        // Created last because its callbacks invoke refresh methods that use the controls built
        // above.
        elementListener = new OutletRatingListener(this, this.element);
    }

    @Override
    public void dispose() {
        Optional.ofNullable(elementListener).ifPresent(HydraulicsListener::detach);
    }

    private void buildComponents() {
        buildBarrels();
        buildElevation();
        buildArea();
        buildCoefficient();
    }

    private void buildBarrels() {
        barrelsLabel = new LabeledField(Messages.get("ROR_Barrels_L")); //$NON-NLS-1$
        barrelsLabel.setToolTipText(Messages.get("ROR_Barrels_TT")); //$NON-NLS-1$
        barrelsSpinner = new IntSpinner();
        // The spinner limits barrel counts to 0 through 10.
        barrelsSpinner.setRange(0, 10);
        refreshBarrels();
    }

    private void buildElevation() {
        elevationLabel = new LabeledField(Messages.get("ROR_Elev_L"), false); //$NON-NLS-1$
        elevationLabel.setToolTipText(Messages.get("ROR_Elev_TT")); //$NON-NLS-1$
        elevationField = new NumberField(Units.NUMBER.getFormat());
        refreshElevation();
    }

    private void buildArea() {
        areaLabel = new LabeledField(Messages.get("ROR_Area_L"), false); //$NON-NLS-1$
        areaLabel.setToolTipText(Messages.get("ROR_Area_TT")); //$NON-NLS-1$
        areaField = new NumberField(Units.NUMBER.getFormat());
        refreshArea();
    }

    private void buildCoefficient() {
        coefficientLabel = new LabeledField(Messages.get("ROR_Coef_L"), false); //$NON-NLS-1$
        coefficientLabel.setToolTipText(Messages.get("ROR_Coef_TT")); //$NON-NLS-1$
        coefficientField = new NumberField(Units.NUMBER.getFormat());
        refreshCoefficient();
    }

    @Override
    public void reload() {
        refreshBarrels();
        refreshElevation();
        refreshArea();
        refreshCoefficient();
    }

    final void refreshBarrels() {
        // A null element or a missing barrels value gives 0; otherwise the ParamRange is converted
        // with toInteger.
        final int barrels = Optional.ofNullable(element).map(OutletRatingElement::getBarrels).map(ParamRange::toInteger)
                .orElse(0);
        barrelsSpinner.setValue(barrels);
        barrelsSpinner.setInitialValue(barrels);
    }

    final void refreshElevation() {
        // Value text and units come from the same ParamRange. A null element leaves both empty, so
        // the field is blank and the label shows no units.
        final Optional<ParamRange> quantity = Optional.ofNullable(element).map(OutletRatingElement::getElevation);
        final String value = quantity.map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        final String units = quantity.map(ParamRange::getUnits).orElse(""); //$NON-NLS-1$
        elevationLabel.setUnits(units);
        elevationField.setNumberText(value);
    }

    final void refreshArea() {
        final Optional<ParamRange> quantity = Optional.ofNullable(element).map(OutletRatingElement::getArea);
        final String value = quantity.map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        final String units = quantity.map(ParamRange::getUnits).orElse(""); //$NON-NLS-1$
        areaLabel.setUnits(units);
        areaField.setNumberText(value);
    }

    final void refreshCoefficient() {
        // Only the number text is refreshed here; unlike elevation and area, the coefficient label
        // gets no units.
        final String value = Optional.ofNullable(element).map(OutletRatingElement::getCoefficient)
                .map(ParamRange::toString).orElse(""); //$NON-NLS-1$
        coefficientField.setNumberText(value);
    }

    @Override
    public Component[] getComponents() {
        // Rows are appended in display order, three components each: label, control and filler.
        final List<Component> list = new ArrayList<>();
        Collections.addAll(list, barrelComponents());
        Collections.addAll(list, elevationComponents());
        Collections.addAll(list, areaComponents());
        Collections.addAll(list, coefficientComponents());
        return list.toArray(Component[]::new);
    }

    private Component[] barrelComponents() {
        return new Component[] { barrelsLabel, barrelsSpinner, ComponentFactory.createFiller() };
    }

    public Component[] elevationComponents() {
        return new Component[] { elevationLabel, elevationField, ComponentFactory.createFiller() };
    }

    public Component[] areaComponents() {
        return new Component[] { areaLabel, areaField, ComponentFactory.createFiller() };
    }

    public Component[] coefficientComponents() {
        return new Component[] { coefficientLabel, coefficientField, ComponentFactory.createFiller() };
    }

    @Override
    public void apply() {
        // Each save writes one value independently; with a null element nothing is written.
        saveBarrels();
        saveElevation();
        saveArea();
        saveCoefficient();
    }

    private void saveBarrels() {
        // The spinner's int is saved as text, for example 3 becomes "3", matching the string form
        // the other setters take.
        final String barrels = String.valueOf(barrelsSpinner.getIntValue());
        Optional.ofNullable(element).ifPresent(rating -> rating.setBarrels(barrels));
    }

    private void saveElevation() {
        // The raw field text is passed on unparsed, and its interpretation is left to
        // setElevation.
        final String text = elevationField.getText();
        Optional.ofNullable(element).ifPresent(rating -> rating.setElevation(text));
    }

    private void saveArea() {
        final String text = areaField.getText();
        Optional.ofNullable(element).ifPresent(rating -> rating.setArea(text));
    }

    private void saveCoefficient() {
        final String text = coefficientField.getText();
        Optional.ofNullable(element).ifPresent(rating -> rating.setCoefficient(text));
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Any one changed control marks the editor as having unsaved changes.
        final boolean barrelsChanged = barrelsSpinner.isModified();
        final boolean elevationChanged = elevationField.isModified();
        final boolean areaChanged = areaField.isModified();
        final boolean coefficientChanged = coefficientField.isModified();
        return barrelsChanged || elevationChanged || areaChanged || coefficientChanged;
    }


}
