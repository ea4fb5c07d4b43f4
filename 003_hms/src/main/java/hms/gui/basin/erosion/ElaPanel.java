/*
 * Edits a subbasin's ElaModel parameters: transposition, relief ratio, a fire factor type chosen
 * from a combo box, and three values whose rows appear only for certain fire factor types. Fields
 * are loaded from the model when they are built and again on refresh. getComponents builds the
 * rows from the current selection, and choosing another type calls fireRefresh so the layout can
 * be fetched again. apply writes every field back whether or not its row is shown, and dispose
 * detaches the listener made in the constructor.
 */
package hms.gui.basin.erosion;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParamRange;
import hms.gui.combo.FireFactorTypeComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.ElaModel;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.FireFactorType;
import hms.model.basin.sediment.SedimentTransportListener;
import hms.model.data.DataComparators;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

class ElaPanel extends ErosionMethodPanel {

    /**
     * Set only when the subbasin's erosion model is an ElaModel; every load and save method reads
     * it directly.
     */
    private ElaModel model;
    private final SedimentTransportListener listener;
    private LabeledField transpositionLabel;
    private NumberField transpositionField;
    private LabeledField reliefRatioLabel;
    private NumberField reliefRatioField;
    private LabeledField fireFactorTypeLabel;
    private FireFactorTypeComboBox fireFactorTypeField;
    private LabeledField fireFactorLabel;
    private NumberField fireFactorField;
    private LabeledField burnDateLabel;
    private NumberField burnDateField;
    private LabeledField burnPercentLabel;
    private NumberField burnPercentField;

    ElaPanel(Subbasin2 element) {
        ErosionModelBase erosionModel = element.getErosionModel();
        // The listener is made from the base erosion model before the instanceof test, so it is
        // created even when that model is not an ElaModel.
        this.listener = createListener(erosionModel);
        if (erosionModel instanceof ElaModel) {
            model = (ElaModel) erosionModel;
        }
        initFields();
    }

    private SedimentTransportListener createListener(ErosionModelBase erosionModel) {
        return new ErosionElementAdapter(this, erosionModel);
    }

    @Override
    public void dispose() {
        if (listener != null) {
            listener.detach();
        }
    }

    /**
     * The fire factor type is set up before the rows that depend on it, because getComponents
     * reads its selection.
     */
    private void initFields() {
        initTransposition();
        initReliefRatio();
        initFireFactorType();
        initFireFactor();
        initBurnDate();
        initBurnPercent();
    }

    private void initTransposition() {
        String l = Messages.getString("ELA_Transposition_L");
        String tt = Messages.getString("ELA_Transposition_TT");
        transpositionLabel = new LabeledField(l, true);
        transpositionLabel.setToolTipText(tt);
        transpositionField = new NumberField(Units.GENERAL.getFormat());
        loadTransposition();
    }

    private void initReliefRatio() {
        String l = Messages.getString("ELA_ReliefRatio_L");
        String tt = Messages.getString("ELA_ReliefRatio_TT");
        reliefRatioLabel = new LabeledField(l, true);
        reliefRatioLabel.setToolTipText(tt);
        reliefRatioField = new NumberField(Units.GENERAL.getFormat());
        loadReliefRatio();
    }

    private void initFireFactorType() {
        String l = Messages.getString("ELA_FireFactorType_L");
        String tt = Messages.getString("ELA_FireFactorType_TT");
        fireFactorTypeLabel = new LabeledField(l, true);
        fireFactorTypeLabel.setToolTipText(tt);
        fireFactorTypeField = new FireFactorTypeComboBox();
        loadFireFactorType();
        // Registered after the initial load, so setting the stored type here does not reach
        // fireRefresh. After that, each selection change does, because the rows that are shown
        // depend on the selected type.
        fireFactorTypeField.addActionListener(event -> fireRefresh());
    }

    private void initFireFactor() {
        String l = Messages.getString("ELA_FireFactor_L");
        String tt = Messages.getString("ELA_FireFactor_US_TT");
        fireFactorLabel = new LabeledField(l, true);
        fireFactorLabel.setToolTipText(tt);
        fireFactorField = new NumberField(Units.GENERAL.getFormat());
        loadFireFactor();
    }

    private void initBurnDate() {
        String l = Messages.getString("ELA_BurnDate_L");
        String tt = Messages.getString("ELA_BurnDate_TT");
        burnDateLabel = new LabeledField(l, true);
        burnDateLabel.setToolTipText(tt);
        burnDateField = new NumberField(Units.GENERAL.getFormat());
        loadBurnDate();
    }

    private void initBurnPercent() {
        String l = Messages.getString("ELA_BurnPercent_L");
        String tt = Messages.getString("ELA_BurnPercent_TT");
        burnPercentLabel = new LabeledField(l, true);
        burnPercentLabel.setToolTipText(tt);
        burnPercentField = new NumberField(Units.GENERAL.getFormat());
        loadBurnPercent();
    }

    /**
     * Reloads the six values from the model. Of these, only loadReliefRatio updates a units label.
     */
    @Override
    public void refresh() {
        loadTransposition();
        loadReliefRatio();
        loadFireFactorType();
        loadFireFactor();
        loadBurnDate();
        loadBurnPercent();
    }

    /**
     * Unlike the relief ratio, this method sets no units on its label.
     */
    final void loadTransposition() {
        ParamRange quantity = model.getTransposition();
        String text = quantity.hasValue() ? quantity.toString() : "";
        transpositionField.setValue(text);
    }

    final void loadReliefRatio() {
        ParamRange quantity = model.getReliefRatio();
        String text = quantity.hasValue() ? quantity.toString() : "";
        reliefRatioField.setValue(text);
        String units = quantity.getUnits();
        reliefRatioLabel.setUnits(units);
    }

    final void loadFireFactorType() {
        FireFactorType type = model.getFireFactorType();
        fireFactorTypeField.setSelectedType(type);
    }

    final void loadFireFactor() {
        ParamRange quantity = model.getFireFactor();
        String text = quantity.hasValue() ? quantity.toString() : "";
        fireFactorField.setValue(text);
    }

    /**
     * An undefined burn time shows as an empty field; a defined one is formatted with
     * DataComparators.format.
     */
    final void loadBurnDate() {
        HecTime time = model.getBurnDate();
        String text = time.isDefined() ? DataComparators.format(time) : "";
        burnDateField.setValue(text);
    }

    final void loadBurnPercent() {
        ParamRange quantity = model.getBurnPercent();
        String text = quantity.hasValue() ? quantity.toString() : "";
        burnPercentField.setValue(text);
    }

    // <editor-fold defaultstate="collapsed" desc=" Layout ">
    @Override
    public Component[] getComponents() {
        // The number of rows follows the selected type. USER_SPECIFIED adds the fire factor row,
        // giving 12 components. PAK_LEE adds the burn date and burn percent rows, giving 15. Any
        // other type leaves only the first three rows, giving 9 components.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(transpositionComponents()));
        list.addAll(List.of(reliefComponents()));
        list.addAll(List.of(fireTypeComponents()));
        list.addAll(List.of(fireFactorComponents()));
        list.addAll(List.of(burnDateComponents()));
        list.addAll(List.of(burnPercentComponents()));
        return list.toArray(Component[]::new);
    }

    private Component[] transpositionComponents() {
        return new Component[]{transpositionLabel, transpositionField, ComponentFactory.spacer()};
    }

    private Component[] reliefComponents() {
        return new Component[]{reliefRatioLabel, reliefRatioField, ComponentFactory.spacer()};
    }

    private Component[] fireTypeComponents() {
        return new Component[]{fireFactorTypeLabel, fireFactorTypeField, ComponentFactory.spacer()};
    }

    private Component[] fireFactorComponents() {
        // A hidden row contributes an empty array, which adds nothing to the list built in
        // getComponents.
        if (fireFactorTypeField.getSelectedType() == FireFactorType.USER_SPECIFIED) {
            return new Component[]{fireFactorLabel, fireFactorField, ComponentFactory.spacer()};
        } else {
            return new Component[0];
        }
    }

    private Component[] burnDateComponents() {
        if (fireFactorTypeField.getSelectedType() == FireFactorType.PAK_LEE) {
            return new Component[]{burnDateLabel, burnDateField, ComponentFactory.spacer()};
        } else {
            return new Component[0];
        }
    }

    private Component[] burnPercentComponents() {
        if (fireFactorTypeField.getSelectedType() == FireFactorType.PAK_LEE) {
            return new Component[]{burnPercentLabel, burnPercentField, ComponentFactory.spacer()};
        } else {
            return new Component[0];
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Apply ">

    @Override
    public void apply() {
        // Every field is saved, including fields whose rows are hidden for the current fire factor
        // type, so a hidden field's text is still written to the model.
        saveTransposition();
        saveReliefRatio();
        saveFireFactorType();
        saveFireFactor();
        saveBurnDate();
        saveBurnPercent();
    }

    private void saveTransposition() {
        String text = transpositionField.getText();
        model.setTransposition(text);
    }

    private void saveReliefRatio() {
        String text = reliefRatioField.getText();
        model.setReliefRatio(text);
    }

    private void saveFireFactorType() {
        // The type comes from the combo box selection, which may differ from the model's type
        // until this runs.
        FireFactorType type = fireFactorTypeField.getSelectedType();
        model.setFireFactorType(type);
    }

    private void saveFireFactor() {
        String text = fireFactorField.getText();
        model.setFireFactor(text);
    }

    private void saveBurnDate() {
        // The burn date goes to the model as field text; this panel does not parse it.
        String text = burnDateField.getText();
        model.setBurnDate(text);
    }

    private void saveBurnPercent() {
        String text = burnPercentField.getText();
        model.setBurnPercent(text);
    }
    // </editor-fold>

    @Override
    public boolean isModified() {
        // Hidden fields count too, so an edit made before switching the fire factor type still
        // marks the panel as modified.
        return transpositionField.isModified()
                || reliefRatioField.isModified()
                || fireFactorTypeField.isModified()
                || fireFactorField.isModified()
                || burnDateField.isModified()
                || burnPercentField.isModified();
    }
}
