/*
 * Edits four erosion and wasting quantities of a sediment model: erosion threshold and rate, then
 * wasting threshold and rate. Each row is a label with units, a number field and a spacer. Values
 * are loaded from the model at construction, on refresh and through ErosionWastingListener
 * callbacks. apply writes the field texts back as strings. dispose detaches the listener and must
 * be called to stop the callbacks.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.sediment.LockElementsListener;
import hms.model.basin.sediment.LockOrderListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class ErosionWastingPanel extends ProcessPanel {
    /**
     * The single model object used for every read and write in this panel.
     */
    private final LockElementsListener sediment;
    /**
     * Created in the constructor with a reference to this panel, so that model changes update the
     * inputs.
     */
    private final LockOrderListener erosionListener;

    private LabeledField erosionThresholdField;
    private NumberField erosionThresholdInput;

    private LabeledField erosionRateField;
    private NumberField erosionRateInput;

    private LabeledField wastingThresholdField;
    private NumberField wastingThresholdInput;

    private LabeledField wastingRateField;
    private NumberField wastingRateInput;

    public ErosionWastingPanel(LockElementsListener sediment) {
        this.sediment = sediment;
        this.erosionListener = createListener();

        // Builds the four rows; each init method loads its current value immediately.
        initComponents();
    }

    private LockOrderListener createListener() {
        return new ErosionWastingListener(this, sediment);
    }

    @Override
    public void dispose() {
        erosionListener.detach();
    }

    private void initComponents() {
        initErosionThreshold();
        initErosionRate();
        initWastingThreshold();
        initWastingRate();
    }

    private void initErosionThreshold() {
        erosionThresholdField = new LabeledField(Messages.getString("BasinSed_ErosionThreshold_L"));
        erosionThresholdField.setToolTipText(Messages.getString("BasinSed_ErosionThreshold_TT"));

        // Every input uses the default unit format; the units shown come from the ParamRange in
        // each update method.
        erosionThresholdInput = new NumberField(Units.DEFAULT.getFormat());
        updateErosionThreshold();
    }

    private void initErosionRate() {
        erosionRateField = new LabeledField(Messages.getString("BasinSed_ErosionRate_L"));
        erosionRateField.setToolTipText(Messages.getString("BasinSed_ErosionRate_TT"));

        erosionRateInput = new NumberField(Units.DEFAULT.getFormat());
        updateErosionRate();
    }

    private void initWastingThreshold() {
        wastingThresholdField = new LabeledField(Messages.getString("BasinSed_WastingThreshold_L"));
        wastingThresholdField.setToolTipText(Messages.getString("BasinSed_WastingThreshold_TT"));

        wastingThresholdInput = new NumberField(Units.DEFAULT.getFormat());
        updateWastingThreshold();
    }

    private void initWastingRate() {
        wastingRateField = new LabeledField(Messages.getString("BasinSed_WastingRate_L"));
        wastingRateField.setToolTipText(Messages.getString("BasinSed_WastingRate_TT"));

        wastingRateInput = new NumberField(Units.DEFAULT.getFormat());
        updateWastingRate();
    }

    @Override
    public void refresh() {
        updateErosionThreshold();
        updateErosionRate();
        updateWastingThreshold();
        updateWastingRate();
    }

    /**
     * Final because the listener calls it. It sets the label's units before the value, so both
     * reflect the same ParamRange.
     */
    final void updateErosionThreshold() {
        ParamRange quantity = sediment.getErosionThreshold();
        erosionThresholdField.setUnits(quantity.getUnits());
        erosionThresholdInput.setValue(quantity.toString());
    }

    final void updateErosionRate() {
        ParamRange quantity = sediment.getErosionRate();
        erosionRateField.setUnits(quantity.getUnits());
        erosionRateInput.setValue(quantity.toString());
    }

    final void updateWastingThreshold() {
        ParamRange quantity = sediment.getWastingThreshold();
        wastingThresholdField.setUnits(quantity.getUnits());
        wastingThresholdInput.setValue(quantity.toString());
    }

    final void updateWastingRate() {
        ParamRange quantity = sediment.getWastingRate();
        wastingRateField.setUnits(quantity.getUnits());
        wastingRateInput.setValue(quantity.toString());
    }

    @Override
    public Component[] getComponents() {
        // Four rows of three components give 12 components, in the order threshold then rate,
        // erosion then wasting.
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(erosionThresholdRow()));
        components.addAll(List.of(erosionRateRow()));
        components.addAll(List.of(wastingThresholdRow()));
        components.addAll(List.of(wastingRateRow()));
        return components.toArray(Component[]::new);
    }

    private Component[] erosionThresholdRow() {
        return new Component[] {erosionThresholdField, erosionThresholdInput, ComponentFactory.createSpacer()};
    }

    private Component[] erosionRateRow() {
        return new Component[] {erosionRateField, erosionRateInput, ComponentFactory.createSpacer()};
    }

    private Component[] wastingThresholdRow() {
        return new Component[] {wastingThresholdField, wastingThresholdInput, ComponentFactory.createSpacer()};
    }

    private Component[] wastingRateRow() {
        return new Component[] {wastingRateField, wastingRateInput, ComponentFactory.createSpacer()};
    }

    @Override
    public boolean isModified() {
        // The |= operator evaluates every input, so each one's isModified is called even after the
        // first true.
        boolean modified = false;
        modified |= erosionThresholdInput.isModified();
        modified |= erosionRateInput.isModified();
        modified |= wastingThresholdInput.isModified();
        modified |= wastingRateInput.isModified();
        return modified;
    }

    @Override
    public void apply() {
        // All texts are read before any setter runs. If a setter's change notification rewrites
        // inputs, the later setters still receive what the user entered.
        String erosionThreshold = erosionThresholdInput.getText();
        String erosionRate = erosionRateInput.getText();
        String wastingThreshold = wastingThresholdInput.getText();
        String wastingRate = wastingRateInput.getText();

        setErosionThreshold(erosionThreshold);
        setErosionRate(erosionRate);
        setWastingThreshold(wastingThreshold);
        setWastingRate(wastingRate);
    }

    private void setErosionThreshold(String erosionThreshold) {
        sediment.setErosionThreshold(erosionThreshold);
    }

    private void setErosionRate(String erosionRate) {
        sediment.setErosionRate(erosionRate);
    }

    private void setWastingThreshold(String wastingThreshold) {
        sediment.setWastingThreshold(wastingThreshold);
    }

    private void setWastingRate(String wastingRate) {
        sediment.setWastingRate(wastingRate);
    }
}
