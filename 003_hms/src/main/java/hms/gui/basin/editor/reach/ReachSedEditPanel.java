/*
 * Edits one reach's sediment data: the grade-curve table, the erosion and deposition limits, the
 * temperature method with its gage or average, the clay deposition percent, the bed width, the bed
 * depth and the active factor. The constructor reads the reach's settings and sediment model and
 * attaches up to five listeners that call the matching load method back when the model changes. It
 * then builds every label and editor and loads each one from the model. getComponents chooses
 * which rows appear from the current deposition and temperature combo values, and those two combos
 * fire a "Refresh" property change so the owner can request the rows again. saveValues writes the
 * editors back to the model, and dispose detaches every listener.
 */
package hms.gui.basin.editor.reach;

import hms.IconResources;
import hms.Messages;
import hms.gui.Bindings;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.DepositionLimitComboBox;
import hms.gui.combo.ErosionLimitComboBox;
import hms.gui.combo.GageListCombo;
import hms.gui.combo.SedimentMuskingumComboBox;
import hms.gui.combo.TableEditor;
import hms.gui.button.TableBinding;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Reach;
import hms.model.basin.SedimentSettings;
import hms.model.basin.SedimentSettingsListener;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.BasinModelListener;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.DepositionLimiter;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ErosionParametersListener;
import hms.model.basin.sediment.GrainPercentDeposition;
import hms.model.basin.sediment.GrainPercentListener;
import hms.model.basin.sediment.GrainType;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.Units;
import hms.model.data.GageType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;

/**
 * Every row that getComponents returns has three cells: a label, an editor, and a button or
 * spacer.
 */
class ReachSedEditPanel implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {


    /////////////// Initializing Instance Data /////////////////////

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private final SedimentSettings basinData;
    private final ErosionParameters reachData;
    private final BasinModel basinNode;
    /**
     * Taken from the global ModelRegistry, so the table list is shared with every other editor
     * that uses it.
     */
    private final PairedDataManager dataModel;

    private final SedimentSettingsListener linkListener;
    private final ErosionParametersListener erosionListener;
    private final BasinModelListener reachListener;
    private final PairedDataEditor dataListener;
    /**
     * This field is not final because it is replaced whenever the deposition limiter changes, and
     * it is null unless the limiter method is PERCENT.
     */
    private GrainPercentListener percentListener;


    /////////////// Initializing Instance Data <<components>> ////

    private LabeledField gradeCurveLabel;
    private TableEditor gradeTable;
    private TableBinding gradeCurveButton;
    private LabeledField erosionLabel;
    private ErosionLimitComboBox erosionCombo;
    private LabeledField depositionLabel;
    private DepositionLimitComboBox depositionCombo;
    private LabeledField tempMethodLabel;
    private SedimentMuskingumComboBox tempMethodCombo;
    private LabeledField depositionPercentLabel;
    private NumberField depositionPercentField;
    private LabeledField tempAverageLabel;
    private NumberField tempAverageField;
    private LabeledField tempGageLabel;
    private GageListCombo tempGageChooser;
    /** The gage the chooser showed when loaded (a gage the project lacks shows as none). */
    private Object shownGage;
    private JButton tempGageButton;
    private LabeledField bedWidthLabel;
    private NumberField bedWidthField;
    private LabeledField bedDepthLabel;
    private NumberField bedDepthField;
    private LabeledField activeFactorLabel;
    private NumberField activeFactorField;

    /**
     * These display strings are what the combos hold. The load, save and getComponents methods
     * compare against the same constants, so they agree whatever text the messages contain.
     */
    public static final String NONE_EROSION_KEY = Messages.get("ReachSed_ErosionLimit_None");
    public static final String LD_RATIO_EROSION_KEY = Messages.get("ReachSed_ErosionLimit_LDRatio");
    public static final String EFF_DEPTH_DEPOSITION_KEY = Messages.get("ReachSed_DepositionLimit_EffDepth");
    public static final String NONE_DEPOSITION_KEY = Messages.get("ReachSed_DepositionLimit_None");
    public static final String USER_SPECIFIED_DEPOSITION_KEY = Messages.get("ReachSed_DepositionLimit_UserSpecified");
    public static final String NONE_TEMP_GAGE_KEY = Messages.get("ReachSed_TempGage_None");
    public static final String AVERAGE_TEMP_METHOD_KEY = Messages.get("ReachSed_TempMethod_Average");
    public static final String GAGE_TEMP_METHOD_KEY = Messages.get("ReachSed_TempMethod_Gage");


    /////////////// Initializing Instance Data <<panel>> ////

    ReachSedEditPanel(Reach reach) {
        this.basinData = reach.getSedimentSettings();
        this.basinNode = reach.getSedimentModel();
        this.reachData = basinNode.getErosionParameters();
        this.dataModel = ModelRegistry.getPairedDataManager();

        this.linkListener = createLinkListener();
        this.reachListener = createReachListener();
        this.erosionListener = createErosionListener();
        this.dataListener = createDataListener();
        // This runs before any component exists and while percentListener is still null, so
        // nothing is released on this first call.
        rebuildPercentListener();

        // The components are built last, and each init method loads its editor from basinNode as
        // it is created.
        createComponents();
    }

    private SedimentSettingsListener createLinkListener() {
        return new ReachSedLinkListener(this, basinData);
    }

    private BasinModelListener createReachListener() {
        return new ReachSedReachListener(this, basinNode);
    }

    private ErosionParametersListener createErosionListener() {
        return new ReachSedErosionListener(this, reachData);
    }

    private PairedDataEditor createDataListener() {
        return new ReachSedDataListener(this, dataModel);
    }

    /**
     * Keeps percentListener attached to the limiter the model holds now. The old one is released
     * first, and a new one is made only for a PERCENT limiter, which is cast to
     * GrainPercentDeposition just as loadDepositionPercent and saveClayPercent also cast it.
     */
    final void rebuildPercentListener() {
        if (percentListener != null) {
            this.percentListener.release();
        }

        DepositionLimiter limiter = basinNode.getDepositionLimiter();
        if (limiter.getMethod().equals(DepositionLimitMethod.PERCENT)) {
            var percentLimiter = (GrainPercentDeposition) limiter;
            percentListener = new ReachSedPercentListener(this, percentLimiter);
        } else {
            percentListener = null;
        }
    }

    @Override
    public void dispose() {
        // Each listener made in the constructor is detached; the percent listener is released only
        // if one exists.
        linkListener.detach();
        reachListener.detach();
        erosionListener.detach();
        dataListener.detach();
        if (percentListener != null) {
            percentListener.release();
        }
    }


    /////////////// Creating Components ////////////////////////

    private void createComponents() {
        initGradeCurveComponents();
        initErosionComponents();
        initTempMethodComponents();
        initDepositionComponents();
        initTempGageComponents();
        initTempAverageComponents();
        initDepositionPercentComponents();
        initBedWidthComponents();
        initBedDepthComponents();
        initActiveFactorComponents();
    }

    private void initGradeCurveComponents() {
        this.gradeCurveLabel = new LabeledField(Messages.get("ReachSed_InitGradeCurve_L"), true);
        this.gradeCurveLabel.setToolTipText(Messages.get("ReachSed_InitGradeCurve_TT"));
        this.gradeTable = new TableEditor(PairedDataType.DIAMETER_PERCENT_TABLE);
        this.gradeCurveButton = new TableBinding(this.gradeTable);
        this.gradeCurveButton.setToolTipText(Messages.get("ReachSed_InitGradeCurve_Button_TT"));
        // The load runs after the table and its button exist, because it sets the table's value.
        loadGradeCurve();
    }

    private void initErosionComponents() {
        this.erosionLabel = new LabeledField(Messages.get("ReachSed_ErosionLimit_L"), false);
        this.erosionLabel.setToolTipText(Messages.get("ReachSed_ErosionLimit_TT"));
        this.erosionCombo = new ErosionLimitComboBox();
        // Unlike the deposition and temperature-method combos, this combo gets no action listener,
        // because getComponents never reads its value.
        loadErosionLimit();
    }

    private void initDepositionComponents() {
        this.depositionLabel = new LabeledField(Messages.get("ReachSed_DepositionLimit_L"), false);
        this.depositionLabel.setToolTipText(Messages.get("ReachSed_DepositionLimit_TT"));
        this.depositionCombo = new DepositionLimitComboBox();
        loadDepositionLimit();
        // The listener is added after the initial load, and from then on each change fires
        // "Refresh", because the deposition choice decides which rows are shown.
        this.depositionCombo.addActionListener(event -> firePropertyChange());
    }

    private void initTempMethodComponents() {
        this.tempMethodLabel = new LabeledField(Messages.get("ReachSed_TempMethod_L"), false);
        this.tempMethodLabel.setToolTipText(Messages.get("ReachSed_TempMethod_TT"));
        this.tempMethodCombo = new SedimentMuskingumComboBox();
        // the choices by this panel's own names, which its load, rows and save compare with
        this.tempMethodCombo.setItems(List.of(AVERAGE_TEMP_METHOD_KEY, GAGE_TEMP_METHOD_KEY));
        loadTempMethod();
        // A change here also fires "Refresh", since the temperature method decides whether the
        // gage row or the average row is shown.
        this.tempMethodCombo.addActionListener(event -> firePropertyChange());
    }

    private void initTempGageComponents() {
        this.tempGageLabel = new LabeledField(Messages.get("ReachSed_TempGage_L"), false);
        this.tempGageLabel.setToolTipText(Messages.get("ReachSed_TempGage_TT"));
        this.tempGageChooser = new GageListCombo(GageType.TEMPERATURE_GAGE);
        this.tempGageButton = new JButton(IconResources.get("DIALOG_GageChooser"));
        this.tempGageButton.setToolTipText(Messages.get("ReachSed_TempGage_Chooser_TT"));
        Bindings.bind(this.tempGageButton, this.tempGageChooser);
        // The chooser and its button both exist before the load, because loadTempGage also records
        // the shown gage.
        loadTempGage();
    }

    private void initTempAverageComponents() {
        this.tempAverageLabel = new LabeledField(Messages.get("ReachSed_TempAvg_L"), true);
        this.tempAverageLabel.setToolTipText(Messages.get("ReachSed_TempAvg_TT"));
        this.tempAverageField = new NumberField(Units.current.get());
        loadTempAverage();
    }

    private void initDepositionPercentComponents() {
        this.depositionPercentLabel = new LabeledField(Messages.get("ReachSed_DepositionLimit_Percent_L"), true);
        this.depositionPercentLabel.setToolTipText(Messages.get("ReachSed_DepositionLimit_Percent_TT"));
        this.depositionPercentField = new NumberField(Units.current.get());
        loadDepositionPercent();
    }

    private void initBedWidthComponents() {
        this.bedWidthLabel = new LabeledField(Messages.get("ReachSed_BedWidth_L"), true);
        this.bedWidthLabel.setToolTipText(Messages.get("ReachSed_BedWidth_TT"));
        this.bedWidthField = new NumberField(Units.current.get());
        loadBedWidth();
    }

    private void initBedDepthComponents() {
        this.bedDepthLabel = new LabeledField(Messages.get("ReachSed_BedDepth_L"), true);
        this.bedDepthLabel.setToolTipText(Messages.get("ReachSed_BedDepth_TT"));
        this.bedDepthField = new NumberField("", Units.current.get());
        loadBedDepth();
    }

    private void initActiveFactorComponents() {
        this.activeFactorLabel = new LabeledField(Messages.get("ReachSed_ActiveFactor_L"), true);
        this.activeFactorLabel.setToolTipText(Messages.get("ReachSed_ActiveFactor_TT"));
        this.activeFactorField = new NumberField("", Units.current.get());
        loadActiveFactor();
    }


    /////////////// Loading & Saving Components /////////////////

    @Override
    public void loadValues() {
        if (basinNode == null) {
            return;
        }
        loadGradeCurve();
        loadErosionLimit();
        loadTempMethod();
        loadDepositionLimit();
        loadTempGage();
        loadTempAverage();
        loadDepositionPercent();
        loadBedWidth();
        loadBedDepth();
        loadActiveFactor();
    }

    /**
     * This is also called by the data and erosion listeners, so it reads the table name from the
     * model each time.
     */
    final void loadGradeCurve() {
        String value = basinNode.getErosionParameters().getTableName();
        gradeTable.setValue(value);
    }

    final void loadErosionLimit() {
        ErosionLimitMethod method = basinNode.getErosionLimiter().getMethod();

        // A method other than these two leaves the combo's current value unchanged.
        if (method.equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH)) {
            erosionCombo.setValue(LD_RATIO_EROSION_KEY);
        } else if (method.equals(ErosionLimitMethod.NONE)) {
            erosionCombo.setValue(NONE_EROSION_KEY);
        }
    }

    final void loadDepositionLimit() {
        DepositionLimitMethod depositionMethod = basinNode.getDepositionLimiter().getMethod();

        // A method other than these three leaves the combo's current value unchanged.
        if (depositionMethod.equals(DepositionLimitMethod.FALL_VELOCITY)) {
            depositionCombo.setValue(EFF_DEPTH_DEPOSITION_KEY);
        } else if (depositionMethod.equals(DepositionLimitMethod.PERCENT)) {
            depositionCombo.setValue(USER_SPECIFIED_DEPOSITION_KEY);
        } else if (depositionMethod.equals(DepositionLimitMethod.NONE)) {
            depositionCombo.setValue(NONE_DEPOSITION_KEY);
        }
    }

    final void loadTempMethod() {
        String value = basinNode.isGageTempMethod() ? GAGE_TEMP_METHOD_KEY : AVERAGE_TEMP_METHOD_KEY;
        tempMethodCombo.setValue(value);
    }

    final void loadTempGage() {
        String value;
        // The non-gage method shows SearchableComboBox.NONE_GAGE. A gage method with an empty gage name
        // shows NONE_TEMP_GAGE_KEY instead.
        if (!basinNode.isGageTempMethod()) {
            value = SearchableComboBox.NONE_GAGE;
            tempGageChooser.setValue(value);
        } else {
            String origValue = basinNode.getTempGage();
            // For example, the gage method with an empty name shows NONE_TEMP_GAGE_KEY, while a
            // name such as "T1" is shown as it stands.
            String revisedValue = (origValue.isEmpty()) ? NONE_TEMP_GAGE_KEY : origValue;
            tempGageChooser.setValue(revisedValue);
        }
        // The item that is actually selected is stored, not the value that was requested. A gage
        // the chooser cannot show therefore records as none, and hasChanges compares against this
        // item.
        shownGage = tempGageChooser.getSelectedItem();
    }

    final void loadTempAverage() {
        String value = basinNode.getTempAverage().toString();
        String units = basinNode.getTempAverage().getUnits();
        // The label takes its units from the same stored value that fills the field.
        tempAverageLabel.setUnits(units);
        tempAverageField.setValue(value);
    }

    final void loadDepositionPercent() {
        String value;
        DepositionLimiter limiter = basinNode.getDepositionLimiter();
        if (limiter.getMethod().equals(DepositionLimitMethod.PERCENT)) {
            // Only the clay value is shown. saveClayPercent writes the same text back for the
            // grain types, so this one field stands for all of them.
            value = ((GrainPercentDeposition) limiter).getDeposition(GrainType.CLAY).toString();
            depositionPercentField.setValue(value);
        } else {
            // For any method other than PERCENT, the field is blanked.
            depositionPercentField.setValue("");
        }
    }

    final void loadBedWidth() {
        String value = basinNode.getBedWidth().toString();
        String units = basinNode.getBedWidth().getUnits();
        bedWidthLabel.setUnits(units);
        bedWidthField.setValue(value);
    }

    final void loadBedDepth() {
        String value = basinNode.getBedDepth().toString();
        String units = basinNode.getBedDepth().getUnits();
        bedDepthLabel.setUnits(units);
        bedDepthField.setValue(value);
    }

    final void loadActiveFactor() {
        String value = basinNode.getActiveFactor().toString();
        // The active factor sets no units on its label, unlike the other numeric fields.
        activeFactorField.setValue(value);
    }

    @Override
    public Component[] getComponents() {
        var rows = new ArrayList<Component>();

        rows.addAll(List.of(gradeCurveRow()));
        rows.addAll(List.of(erosionRow()));
        rows.addAll(List.of(depositionRow()));

        // add conditional components
        String depositionValue = depositionCombo.getValue();
        if (Objects.equals(depositionValue, EFF_DEPTH_DEPOSITION_KEY)) {
            rows.addAll(List.of(tempMethodRow()));
            String tempMethodValue = tempMethodCombo.getValue();
            // A temperature-method value that matches neither key adds no temperature row.
            if (Objects.equals(tempMethodValue, GAGE_TEMP_METHOD_KEY)) {
                rows.addAll(List.of(tempGageRow()));
            } else if (Objects.equals(tempMethodValue, AVERAGE_TEMP_METHOD_KEY)) {
                rows.addAll(List.of(tempAverageRow()));
            }
        } else if (Objects.equals(depositionValue, USER_SPECIFIED_DEPOSITION_KEY)) {
            rows.addAll(List.of(depositionPercentRow()));
        }

        rows.addAll(List.of(bedWidthRow()));
        rows.addAll(List.of(bedDepthRow()));
        rows.addAll(List.of(activeFactorRow()));

        return rows.toArray(Component[]::new);
    }

    private Component[] gradeCurveRow() {
        return new Component[]{gradeCurveLabel, gradeTable, gradeCurveButton};
    }

    private Component[] erosionRow() {
        return new Component[]{erosionLabel, erosionCombo, ComponentFactory.createSpacer()};
    }

    private Component[] depositionRow() {
        return new Component[]{depositionLabel, depositionCombo, ComponentFactory.createSpacer()};
    }

    private Component[] tempMethodRow() {
        return new Component[]{tempMethodLabel, tempMethodCombo, ComponentFactory.createSpacer()};
    }

    private Component[] tempGageRow() {
        return new Component[]{tempGageLabel, tempGageChooser, tempGageButton};
    }

    private Component[] tempAverageRow() {
        return new Component[]{tempAverageLabel, tempAverageField, ComponentFactory.createSpacer()};
    }

    private Component[] depositionPercentRow() {
        return new Component[]{depositionPercentLabel, depositionPercentField, ComponentFactory.createSpacer()};
    }

    private Component[] bedWidthRow() {
        return new Component[]{bedWidthLabel, bedWidthField, ComponentFactory.createSpacer()};
    }

    private Component[] bedDepthRow() {
        return new Component[]{bedDepthLabel, bedDepthField, ComponentFactory.createSpacer()};
    }

    private Component[] activeFactorRow() {
        return new Component[]{activeFactorLabel, activeFactorField, ComponentFactory.createSpacer()};
    }

    @Override
    public void saveValues() {
        // Every field is written whether or not its row is shown. For example, the temperature
        // method is saved even when deposition is not effective depth.
        saveGradeCurve();
        saveErosionLimit();
        saveDepositionLimit();
        saveTempMethod();
        saveBedWidth();
        saveBedDepth();
        saveActiveFactor();
    }

    private void saveGradeCurve() {
        String value = gradeTable.getValue();
        // A table that was never chosen is stored as an empty name.
        String rawValue = (value == null) ? "" : value;
        basinNode.getErosionParameters().setTableName(rawValue);
    }

    private void saveErosionLimit() {
        // Any value other than the L/D ratio key, including null, saves NONE.
        if (Objects.equals(erosionCombo.getValue(), LD_RATIO_EROSION_KEY)) {
            basinNode.setErosionLimitMethod(ErosionLimitMethod.CHARACTERISTIC_LENGTH);
        } else {
            basinNode.setErosionLimitMethod(ErosionLimitMethod.NONE);
        }
    }

    private void saveDepositionLimit() {
        DepositionLimitMethod depositionMethod = DepositionLimitMethod.fromDisplayName(depositionCombo.getValue());
        // The method is set before the percent is saved, so that saveClayPercent reads the limiter
        // after this change.
        basinNode.setDepositionLimitMethod(depositionMethod);
        if (depositionMethod.equals(DepositionLimitMethod.PERCENT)) {
            saveClayPercent(depositionPercentField.getText());
        }
    }

    private void saveTempMethod() {
        String value = tempMethodCombo.getValue();
        // Without a selected temperature method, neither the flag nor the gage nor the average is
        // written.
        if (value == null) {
            return;
        }
        if (value.equals(AVERAGE_TEMP_METHOD_KEY)) {
            basinNode.setGageTempMethod(false);
            // The average method saves only the average text and leaves the stored gage name as it
            // is; the gage branch does the reverse.
            basinNode.setTempAverage(tempAverageField.getText());
        } else if (value.equals(GAGE_TEMP_METHOD_KEY)) {
            basinNode.setGageTempMethod(true);
            String gageValue = tempGageChooser.getValue();
            // A null gage value is stored as an empty name, which loadTempGage later shows as
            // NONE_TEMP_GAGE_KEY.
            String rawValue = (gageValue == null) ? "" : gageValue;
            basinNode.setTempGage(rawValue);
        }
    }

    private void saveBedWidth() {
        basinNode.setBedWidth(bedWidthField.getText());
    }

    private void saveBedDepth() {
        basinNode.setBedDepth(bedDepthField.getText());
    }

    private void saveActiveFactor() {
        basinNode.setActiveFactor(activeFactorField.getText());
    }

    private void saveClayPercent(String value) {

        // This is reached only when the method is PERCENT. A null limiter passes the cast and then
        // returns without writing anything.
        var limiter = (GrainPercentDeposition) basinNode.getDepositionLimiter();
        if (limiter == null) {
            return;
        }
        // The single text from the form is written for each grain type, so the types hold the same
        // percent.
        limiter.updateDepositionText(GrainType.CLAY, value);
        limiter.updateDepositionText(GrainType.SILT, value);
        limiter.updateDepositionText(GrainType.SAND, value);
        limiter.updateDepositionText(GrainType.GRAVEL, value);
        limiter.updateDepositionText(GrainType.COBBLE, value);
        limiter.updateDepositionText(GrainType.BOULDER, value);
        limiter.updateDepositionText(GrainType.BOULDER, value);
    }


    /////////////// Testing If Components Have Changes /////////////

    @Override
    public boolean hasChanges() {
        // The gage chooser is checked by comparing its current selection with shownGage. For
        // example, a stored gage that the project lacks loads as none, and it stays unchanged
        // until the user picks another gage.
        return gradeTable.isModified() ||
                erosionCombo.isModified() ||
                depositionCombo.isModified() ||
                tempMethodCombo.isModified() ||
                tempAverageField.isModified() ||
                !Objects.equals(shownGage, tempGageChooser.getSelectedItem()) ||
                depositionPercentField.isModified() ||
                bedWidthField.isModified() ||
                bedDepthField.isModified() ||
                activeFactorField.isModified();
    }


    /////////////// Other Methods /////////////////////////////////

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    private void firePropertyChange() {
        // The listeners are told to request the rows again; the property carries no value.
        changeSupport.firePropertyChange("Refresh", null, null);
    }

}
