/*
 * Edits the single exponent of an exponent hindered settling option as one dimensionless number
 * row. The field is filled from the model at construction and again whenever
 * HinderedSettlingListener reports a change. apply writes the field text back, and dispose
 * detaches the listener.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.sediment.ExponentHinderedSettling;
import hms.model.basin.sediment.ExponentHinderedSettlingListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class HinderedSettlingPanel extends SettlingEditor {

    private final ExponentHinderedSettling model;
    private final ExponentHinderedSettlingListener listener;
    private LabeledField label;
    private NumberField valueField;

    public HinderedSettlingPanel(ExponentHinderedSettling model) {
        this.model = model;
        this.listener = createListener();

        initComponents();
    }

    private ExponentHinderedSettlingListener createListener() {
        return new HinderedSettlingListener(this, model);
    }

    @Override
    public void dispose() {
        listener.detach();
    }

    private void initComponents() {
        createControls();
    }

    private void createControls() {
        label = new LabeledField(Messages.get("BasinSed_HinderedSettlingVelocity_Exponent_L"));
        label.setToolTipText(Messages.get("BasinSed_HinderedSettlingVelocity_Exponent_TT"));

        valueField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshValue();
    }

    @Override
    public void refresh() {
        refreshValue();
    }

    /**
     * Final because it runs during construction and later from the listener. The model's
     * ParamRange is shown in its toString form.
     */
    final void refreshValue() {
        ParamRange exponent = model.getExponent();
        valueField.setValueText(exponent.toString());
    }

    @Override
    public Component[] getComponents() {
        // Copies the three components into a fresh array, so callers can change the result without
        // touching this panel.
        return new ArrayList<>(List.of(componentArray())).toArray(Component[]::new);
    }

    private Component[] componentArray() {
        return new Component[]{
                label, valueField,
                ComponentFactory.createFiller()
        };
    }

    @Override
    public boolean isModified() {
        return valueField.isModified();
    }

    @Override
    public void apply() {
        // The raw text is passed on as it is; any parsing or range checking is left to
        // setExponent.
        updateModel(valueField.getText());
    }

    private void updateModel(String newValue) {
        model.setExponent(newValue);
    }
}
