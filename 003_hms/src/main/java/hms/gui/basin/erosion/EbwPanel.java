/*
 * Edits the eight EbwModel parameters of a subbasin as labeled number fields. The constructor
 * takes the model, attaches an EbwListener and builds every label and field, and each field is
 * loaded from the model as soon as it is created. Model changes come back through the listener to
 * the per-parameter load methods, and refresh reloads all eight. getComponents lays the parameters
 * out as rows of label, field and spacer, and apply writes each field's text back through the
 * model's string setters. dispose detaches the listener, which ends the panel's link to model
 * events.
 */
package hms.gui.basin.erosion;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.EbwModel;
import hms.model.basin.sediment.EbwModelListener;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

class EbwPanel extends ErosionMethodPanel {

    /**
     * Set only when the subbasin's erosion model is an EbwModel; every load and save method reads
     * it directly.
     */
    private EbwModel model;
    /**
     * Kept so dispose can detach it from the model.
     */
    private final EbwModelListener listener;
    private LabeledField initTimeLabel;
    private NumberField initTimeField;
    private LabeledField buildUpTimeLabel;
    private NumberField buildUpTimeField;
    private LabeledField maxSolidsLabel;
    private NumberField maxSolidsField;
    private LabeledField curbDensityLabel;
    private NumberField curbDensityField;
    private LabeledField sweepPercentLabel;
    private NumberField sweepPercentField;
    private LabeledField sweepEfficiencyLabel;
    private NumberField sweepEfficiencyField;
    private LabeledField sweepIntervalLabel;
    private NumberField sweepIntervalField;
    private LabeledField washOffLabel;
    private NumberField washOffField;

    EbwPanel(Subbasin2 element) {
        ErosionModelBase erosionModel = element.getErosionModel();
        // The instanceof test also rejects a null erosion model, which leaves this field unset.
        if (erosionModel instanceof EbwModel) {
            model = (EbwModel) erosionModel;
        }
        // Created after the model is assigned, because the listener is attached to that model.
        this.listener = createListener();
        // Runs last, because each init method loads its field from the model.
        initFields();
    }

    private EbwModelListener createListener() {
        return new EbwListener(this, model);
    }

    @Override
    public void dispose() {
        if (listener != null) {
            listener.detach();
        }
    }

    /**
     * This order only fills the fields. getComponents fixes the display order separately, using
     * the same sequence.
     */
    private void initFields() {
        initInitTime();
        initBuildUpTime();
        initMaxSolids();
        initCurbDensity();
        initSweepPercent();
        initSweepEfficiency();
        initSweepInterval();
        initWashOffCoefficient();
    }

    /**
     * Each init method follows the same pattern. It reads the label and tooltip text by message
     * key, builds the label and a field that uses the general number format, and then loads the
     * current value. The field must exist before the load call, because that call writes to both
     * the label and the field.
     */
    private void initInitTime() {
        String l = Messages.getString("EBW_InitTime_L");
        String tt = Messages.getString("EBW_InitTime_TT");
        initTimeLabel = new LabeledField(l, true);
        initTimeLabel.setToolTipText(tt);
        initTimeField = new NumberField(Units.GENERAL.getFormat());
        loadInitTime();
    }

    private void initBuildUpTime() {
        String l = Messages.getString("EBW_BuildUpTime_L");
        String tt = Messages.getString("EBW_BuildUpTime_TT");
        buildUpTimeLabel = new LabeledField(l, true);
        buildUpTimeLabel.setToolTipText(tt);
        buildUpTimeField = new NumberField(Units.GENERAL.getFormat());
        loadBuildUpTime();
    }

    private void initMaxSolids() {
        String l = Messages.getString("EBW_MaxSolids_L");
        String tt = Messages.getString("EBW_MaxSolids_TT");
        maxSolidsLabel = new LabeledField(l, true);
        maxSolidsLabel.setToolTipText(tt);
        maxSolidsField = new NumberField(Units.GENERAL.getFormat());
        loadMaxSolids();
    }

    private void initCurbDensity() {
        String l = Messages.getString("EBW_CurbDensity_L");
        String tt = Messages.getString("EBW_CurbDensity_TT");
        curbDensityLabel = new LabeledField(l, true);
        curbDensityLabel.setToolTipText(tt);
        curbDensityField = new NumberField(Units.GENERAL.getFormat());
        loadCurbDensity();
    }

    private void initSweepPercent() {
        String l = Messages.getString("EBW_SweepPercent_L");
        String tt = Messages.getString("EBW_SweepPercent_TT");
        sweepPercentLabel = new LabeledField(l, true);
        sweepPercentLabel.setToolTipText(tt);
        sweepPercentField = new NumberField(Units.GENERAL.getFormat());
        loadSweepPercent();
    }

    private void initSweepEfficiency() {
        String l = Messages.getString("EBW_SweepEfficiency_L");
        String tt = Messages.getString("EBW_SweepEfficiency_TT");
        sweepEfficiencyLabel = new LabeledField(l, true);
        sweepEfficiencyLabel.setToolTipText(tt);
        sweepEfficiencyField = new NumberField(Units.GENERAL.getFormat());
        loadSweepEfficiency();
    }

    private void initSweepInterval() {
        String l = Messages.getString("EBW_SweepInterval_L");
        String tt = Messages.getString("EBW_SweepInterval_TT");
        sweepIntervalLabel = new LabeledField(l, true);
        sweepIntervalLabel.setToolTipText(tt);
        sweepIntervalField = new NumberField(Units.GENERAL.getFormat());
        loadSweepInterval();
    }

    private void initWashOffCoefficient() {
        String l = Messages.getString("EBW_WashOffCoefficient_L");
        String tt = Messages.getString("EBW_WashOffCoefficient_TT");
        washOffLabel = new LabeledField(l, true);
        washOffLabel.setToolTipText(tt);
        washOffField = new NumberField(Units.GENERAL.getFormat());
        loadWashOffCoefficient();
    }

    /**
     * Reloads all eight parameters from the model, replacing whatever text the fields hold.
     */
    @Override
    public void refresh() {
        loadInitTime();
        loadBuildUpTime();
        loadMaxSolids();
        loadCurbDensity();
        loadSweepPercent();
        loadSweepEfficiency();
        loadSweepInterval();
        loadWashOffCoefficient();
    }

    /**
     * Package-visible so EbwListener can reload just this parameter; the other seven load methods
     * follow the same steps.
     */
    final void loadInitTime() {
        ParamRange quantity = model.getInitTime();
        // A range without a value shows as an empty field rather than as its string form.
        String text = quantity.hasValue() ? quantity.toString() : "";
        // Units are taken from the range whether or not it has a value, so the label's units stay
        // current even when the field is empty.
        String units = quantity.getUnits();
        initTimeLabel.setUnits(units);
        initTimeField.setValue(text);
    }

    final void loadBuildUpTime() {
        ParamRange quantity = model.getBuildUpTime();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        buildUpTimeLabel.setUnits(units);
        buildUpTimeField.setValue(text);
    }

    final void loadMaxSolids() {
        ParamRange quantity = model.getMaxSolids();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        maxSolidsLabel.setUnits(units);
        maxSolidsField.setValue(text);
    }

    final void loadCurbDensity() {
        ParamRange quantity = model.getCurbDensity();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        curbDensityLabel.setUnits(units);
        curbDensityField.setValue(text);
    }

    final void loadSweepPercent() {
        ParamRange quantity = model.getSweepPercent();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        sweepPercentLabel.setUnits(units);
        sweepPercentField.setValue(text);
    }

    final void loadSweepEfficiency() {
        ParamRange quantity = model.getSweepEfficiency();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        sweepEfficiencyLabel.setUnits(units);
        sweepEfficiencyField.setValue(text);
    }

    final void loadSweepInterval() {
        ParamRange quantity = model.getSweepInterval();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        sweepIntervalLabel.setUnits(units);
        sweepIntervalField.setValue(text);
    }

    final void loadWashOffCoefficient() {
        ParamRange quantity = model.getWashOffCoefficient();
        String text = quantity.hasValue() ? quantity.toString() : "";
        String units = quantity.getUnits();
        washOffLabel.setUnits(units);
        washOffField.setValue(text);
    }

    // <editor-fold defaultstate="collapsed" desc=" Layout ">
    @Override
    public Component[] getComponents() {
        // Yields 24 components, three per parameter (label, field and spacer), in the same order
        // in which the fields were created.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(initTimeComponents()));
        list.addAll(List.of(buildUpTimeComponents()));
        list.addAll(List.of(maxSolidsComponents()));
        list.addAll(List.of(curbDensityComponents()));
        list.addAll(List.of(sweepPercentComponents()));
        list.addAll(List.of(sweepEfficiencyComponents()));
        list.addAll(List.of(sweepIntervalComponents()));
        list.addAll(List.of(washOffComponents()));
        return list.toArray(Component[]::new);
    }

    private Component[] initTimeComponents() {
        return new Component[]{initTimeLabel, initTimeField, ComponentFactory.spacer()};
    }

    private Component[] buildUpTimeComponents() {
        return new Component[]{buildUpTimeLabel, buildUpTimeField, ComponentFactory.spacer()};
    }

    private Component[] maxSolidsComponents() {
        return new Component[]{maxSolidsLabel, maxSolidsField, ComponentFactory.spacer()};
    }

    private Component[] curbDensityComponents() {
        return new Component[]{curbDensityLabel, curbDensityField, ComponentFactory.spacer()};
    }

    private Component[] sweepPercentComponents() {
        return new Component[]{sweepPercentLabel, sweepPercentField, ComponentFactory.spacer()};
    }

    private Component[] sweepEfficiencyComponents() {
        return new Component[]{sweepEfficiencyLabel, sweepEfficiencyField, ComponentFactory.spacer()};
    }

    private Component[] sweepIntervalComponents() {
        return new Component[]{sweepIntervalLabel, sweepIntervalField, ComponentFactory.spacer()};
    }

    private Component[] washOffComponents() {
        return new Component[]{washOffLabel, washOffField, ComponentFactory.spacer()};
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Apply ">

    @Override
    public void apply() {
        // Writes all eight fields whether or not each was edited; isModified is not consulted
        // here.
        saveInitTime();
        saveBuildUpTime();
        saveMaxSolids();
        saveCurbDensity();
        saveSweepPercent();
        saveSweepEfficiency();
        saveSweepInterval();
        saveWashOffCoefficient();
    }

    private void saveInitTime() {
        // The model setter receives the field text as is; this panel does no parsing or checking.
        String text = initTimeField.getText();
        model.setInitTime(text);
    }

    private void saveBuildUpTime() {
        String text = buildUpTimeField.getText();
        model.setBuildUpTime(text);
    }

    private void saveMaxSolids() {
        String text = maxSolidsField.getText();
        model.setMaxSolids(text);
    }

    private void saveCurbDensity() {
        String text = curbDensityField.getText();
        model.setCurbDensity(text);
    }

    private void saveSweepPercent() {
        String text = sweepPercentField.getText();
        model.setSweepPercent(text);
    }

    private void saveSweepEfficiency() {
        String text = sweepEfficiencyField.getText();
        model.setSweepEfficiency(text);
    }

    private void saveSweepInterval() {
        String text = sweepIntervalField.getText();
        model.setSweepInterval(text);
    }

    private void saveWashOffCoefficient() {
        String text = washOffField.getText();
        model.setWashOffCoefficient(text);
    }
    // </editor-fold>

    @Override
    public boolean isModified() {
        // True when any one of the eight fields reports a change; the || chain stops at the first
        // such field.
        return initTimeField.isModified()
                || buildUpTimeField.isModified()
                || maxSolidsField.isModified()
                || curbDensityField.isModified()
                || sweepPercentField.isModified()
                || sweepEfficiencyField.isModified()
                || sweepIntervalField.isModified()
                || washOffField.isModified();
    }
}
