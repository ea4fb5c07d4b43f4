package app.basin.lossgw;

import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.format.Text;
import hms.gis.GisImporter;
import hms.gui.button.FrequencyChooserButton;
import hms.gui.combo.DeficitGridPanel;
import hms.gui.combo.DeficitTypeCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.gui.editor.basin.ValuesTable;
import hms.model.basin.BasinModel;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.LossGroundwaterModel;
import hms.model.basin.loss.LossGroundwaterModelListener;
import hms.model.data.ModelRegistry;
import hms.model.data.Units;
import hms.Quantities;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Editor panel for a LossGroundwaterModel. Ten parameters each pair a value-source combo with
 * either a values table or a grid editor. Soil, groundwater 1 and groundwater 2 are plain number
 * fields. Edits reach the model only through store(), and model changes come back through
 * LossGroundwaterListener.
 */
@SuppressWarnings("ClassWithTooManyFields")
final class LossGroundwaterPanel extends ParameterPanel {

    //region FIELDS
    private final LossGroundwaterModel basin;

    /**
     * Model callbacks reach this panel through this listener. dispose() unregisters it so the
     * model stops calling the load methods of a panel that is gone.
     */
    private final LossGroundwaterModelListener listener;


    // max infiltration
    private LabeledField maxInfilTypeLabel;
    private DeficitTypeCombo maxInfilTypeCombo;
    private LabeledField maxInfilLabel;
    private DeficitGridPanel maxInfilField;
    private FrequencyChooserButton maxInfilGrid;
    private ValuesTable maxInfilValues;


    // soil
    private LabeledField soilLabel;
    private NumberField soilField;

    private LabeledField maxSoilTypeLabel;
    private DeficitTypeCombo maxSoilTypeCombo;
    private LabeledField maxSoilLabel;
    private DeficitGridPanel maxSoilField;
    private FrequencyChooserButton maxSoilGrid;
    private ValuesTable maxSoilValues;


    // tension
    private LabeledField tensionTypeLabel;
    private DeficitTypeCombo tensionTypeCombo;
    private LabeledField tensionLabel;
    private DeficitGridPanel tensionField;
    private FrequencyChooserButton tensionGrid;
    private ValuesTable tensionValues;


    // soil percolation
    private LabeledField soilPercTypeLabel;
    private DeficitTypeCombo soilPercTypeCombo;
    private LabeledField soilPercLabel;
    private DeficitGridPanel soilPercField;
    private FrequencyChooserButton soilPercGrid;
    private ValuesTable soilPercValues;


    // Groundwater layer 1
    private LabeledField gw1Label;
    private NumberField gw1Field;

    private LabeledField maxGw1TypeLabel;
    private DeficitTypeCombo maxGw1TypeCombo;
    private LabeledField maxGw1Label;
    private DeficitGridPanel maxGw1Field;
    private FrequencyChooserButton maxGw1Grid;
    private ValuesTable maxGw1Values;

    // layer 1 percolation
    private LabeledField percGw1TypeLabel;
    private DeficitTypeCombo percGw1TypeCombo;
    private LabeledField percGw1Label;
    private DeficitGridPanel percGw1Field;
    private FrequencyChooserButton percGw1Grid;
    private ValuesTable percGw1Values;

    // layer 1 storage coefficient
    private LabeledField resGw1TypeLabel;
    private DeficitTypeCombo resGw1TypeCombo;
    private LabeledField resGw1Label;
    private DeficitGridPanel resGw1Field;
    private FrequencyChooserButton resGw1Grid;
    private ValuesTable resGw1Values;


    // Groundwater layer 2
    private LabeledField gw2Label;
    private NumberField gw2Field;

    private LabeledField maxGw2TypeLabel;
    private DeficitTypeCombo maxGw2TypeCombo;
    private LabeledField maxGw2Label;
    private DeficitGridPanel maxGw2Field;
    private FrequencyChooserButton maxGw2Grid;
    private ValuesTable maxGw2Values;

    // layer 2 percolation
    private LabeledField percGw2TypeLabel;
    private DeficitTypeCombo percGw2TypeCombo;
    private LabeledField percGw2Label;
    private DeficitGridPanel percGw2Field;
    private FrequencyChooserButton percGw2Grid;
    private ValuesTable percGw2Values;

    // layer 2 storage coefficient
    private LabeledField resGw2TypeLabel;
    private DeficitTypeCombo resGw2TypeCombo;
    private LabeledField resGw2Label;
    private DeficitGridPanel resGw2Field;
    private FrequencyChooserButton resGw2Grid;
    private ValuesTable resGw2Values;
    //endregion


    //region CONSTRUCTORS
    LossGroundwaterPanel(final LossGroundwaterModel basin) {
        super();

        this.basin = basin;
        // The listener is created while every component field is still null. Its callbacks call
        // the load methods, which dereference those fields without checks, so they only work once
        // initComponents has returned.
        this.listener = this.createListener();

        this.initComponents();
    }
    //endregion


    //region METHODS

    @Override
    public void dispose() {
        // After unregistering, model changes no longer reach this panel's load methods.
        if (this.listener != null) {
            this.listener.unregister();
        }
    }

    private LossGroundwaterModelListener createListener() {
        return new LossGroundwaterListener(this, this.basin);
    }

    //region 4. Ancillary Methods
    private void initComponents() {
        // Every component field must be assigned here before getFieldComponents, store or a
        // listener callback runs, because none of them check for null. This first pass builds the
        // type label and combo of each parameter.
        this.initMaxInfilType();
        this.initMaxSoilType();
        this.initTensionType();
        this.initSoilPercType();
        this.initMaxGw1Type();
        this.initPercGw1Type();
        this.initResGw1Type();
        this.initMaxGw2Type();
        this.initPercGw2Type();
        this.initResGw2Type();

        // Second pass: grid editors with their chooser buttons, and the three number fields.
        this.initMaxInfil();
        this.initSoil();
        this.initMaxSoil();
        this.initTension();
        this.initSoilPerc();

        this.initGw1();
        this.initMaxGw1();
        this.initPercGw1();
        this.initResGw1();

        this.initGw2();
        this.initMaxGw2();
        this.initPercGw2();
        this.initResGw2();

        // the soil and groundwater fields are created a second time here
        this.initMaxInfilValues();
        this.initSoil();
        this.initMaxSoilValues();
        this.initTensionValues();
        this.initSoilPercValues();
        this.initGw1();
        this.initMaxGw1Values();
        this.initPercGw1Values();
        this.initResGw1Values();
        this.initGw2();
        this.initMaxGw2Values();
        this.initPercGw2Values();
        this.initResGw2Values();

    }

    //region 4.1. Components
    /**
     * Initializes the max infiltration type label, tooltip and combobox.
     */
    private void initMaxInfilType() {
        this.maxInfilTypeLabel = new LabeledField(Messages.get("LGM_MaxInfil_Type_L"), true);
        this.maxInfilTypeLabel.setToolTipText(Messages.get("LGM_MaxInfil_Type_TT"));

        this.maxInfilTypeCombo = new DeficitTypeCombo();
        this.loadMaxInfilType();
        // The action listener is attached after the initial load, so filling the combo from the
        // model does not trigger reload. Later user changes do, and the rows shown under this
        // combo depend on its selection (see maxInfilValueComponents).
        this.maxInfilTypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the max soil type label, tooltip and combobox.
     */
    private void initMaxSoilType() {
        this.maxSoilTypeLabel = new LabeledField(Messages.get("LGM_MaxSoil_Type_L"), true);
        this.maxSoilTypeLabel.setToolTipText(Messages.get("LGM_MaxSoil_Type_TT"));

        this.maxSoilTypeCombo = new DeficitTypeCombo();
        this.loadMaxSoilType();
        // Same order as initMaxInfilType: load first, listener second, so the initial value does
        // not trigger reload.
        this.maxSoilTypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the tension type label, tooltip and combobox.
     */
    private void initTensionType() {
        this.tensionTypeLabel = new LabeledField(Messages.get("LGM_Tension_Type_L"), true);
        this.tensionTypeLabel.setToolTipText(Messages.get("LGM_Tension_Type_TT"));

        this.tensionTypeCombo = new DeficitTypeCombo();
        this.loadTensionType();
        this.tensionTypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the soil percolation type label, tooltip and combobox.
     */
    private void initSoilPercType() {
        this.soilPercTypeLabel = new LabeledField(Messages.get("LGM_SoilPerc_Type_L"), true);
        this.soilPercTypeLabel.setToolTipText(Messages.get("LGM_SoilPerc_Type_TT"));

        this.soilPercTypeCombo = new DeficitTypeCombo();
        this.loadSoilPercType();
        this.soilPercTypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes max groundwater 1 type label, tooltip and combobox.
     */
    private void initMaxGw1Type() {
        this.maxGw1TypeLabel = new LabeledField(Messages.get("LGM_MaxGW1_Type_L"), true);
        this.maxGw1TypeLabel.setToolTipText(Messages.get("LGM_MaxGW1_Type_TT"));

        this.maxGw1TypeCombo = new DeficitTypeCombo();
        this.loadMaxGw1Type();
        this.maxGw1TypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes percolation groundwater 1 type label, tooltip and combobox.
     */
    private void initPercGw1Type() {
        this.percGw1TypeLabel = new LabeledField(Messages.get("LGM_PercGW1_Type_L"), true);
        this.percGw1TypeLabel.setToolTipText(Messages.get("LGM_PercGW1_Type_TT"));

        this.percGw1TypeCombo = new DeficitTypeCombo();
        this.loadPercGw1Type();
        this.percGw1TypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes resistance groundwater 1 type label, tooltip and combobox.
     */
    private void initResGw1Type() {
        this.resGw1TypeLabel = new LabeledField(Messages.get("LGM_ResGW1_Type_L"), true);
        this.resGw1TypeLabel.setToolTipText(Messages.get("LGM_ResGW1_Type_TT"));

        this.resGw1TypeCombo = new DeficitTypeCombo();
        this.loadResGw1Type();
        this.resGw1TypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the max groundwater 2 type label, tooltip and combobox.
     */
    private void initMaxGw2Type() {
        this.maxGw2TypeLabel = new LabeledField(Messages.get("LGM_MaxGW2_Type_L"), true);
        this.maxGw2TypeLabel.setToolTipText(Messages.get("LGM_MaxGW2_Type_TT"));

        this.maxGw2TypeCombo = new DeficitTypeCombo();
        this.loadMaxGw2Type();
        this.maxGw2TypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the percolation groundwater 2 type label, tooltip and combobox.
     */
    private void initPercGw2Type() {
        this.percGw2TypeLabel = new LabeledField(Messages.get("LGM_PercGW2_Type_L"), true);
        this.percGw2TypeLabel.setToolTipText(Messages.get("LGM_PercGW2_Type_TT"));

        this.percGw2TypeCombo = new DeficitTypeCombo();
        this.loadPercGw2Type();
        this.percGw2TypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the resistance groundwater 2 type label, tooltip and combobox.
     */
    private void initResGw2Type() {
        this.resGw2TypeLabel = new LabeledField(Messages.get("LGM_ResGW2_Type_L"), true);
        this.resGw2TypeLabel.setToolTipText(Messages.get("LGM_ResGW2_Type_TT"));

        this.resGw2TypeCombo = new DeficitTypeCombo();
        this.loadResGw2Type();
        this.resGw2TypeCombo.addActionListener(e -> this.reload());

    }

    /**
     * Initializes the fields.
     */
    private void initMaxInfil() {
        this.maxInfilLabel = new LabeledField(Messages.get("LGM_MaxInfil_L"), true);
        this.maxInfilLabel.setToolTipText(Messages.get("LGM_MaxInfil_TT"));

        this.maxInfilField = new DeficitGridPanel(Quantities.PERCOLATION_RATE);
        this.loadMaxInfil();

        // The chooser button is built from this grid panel instance, so the panel must be created,
        // and loaded, before the button.
        this.maxInfilGrid = new FrequencyChooserButton(this.maxInfilField);

    }

    /**
     * Initializes the fields.
     */
    private void initSoil() {
        this.soilLabel = new LabeledField(Messages.get("LGM_Soil_L"), true);
        this.soilLabel.setToolTipText(Messages.get("LGM_Soil_TT"));

        // Soil has no type combo or grid. It is a single percent-formatted number field that
        // store() always writes back.
        this.soilField = new NumberField(Units.PERCENT.getFormat());
        this.loadSoil();

    }

    /**
     * Initializes the fields.
     */
    private void initMaxSoil() {
        this.maxSoilLabel = new LabeledField(Messages.get("LGM_MaxSoil_L"), true);
        this.maxSoilLabel.setToolTipText(Messages.get("LGM_MaxSoil_TT"));

        this.maxSoilField = new DeficitGridPanel(Quantities.STORAGE_CAPACITY);
        this.loadMaxSoil();

        this.maxSoilGrid = new FrequencyChooserButton(this.maxSoilField);

    }

    /**
     * Initializes the fields.
     */
    private void initTension() {
        this.tensionLabel = new LabeledField(Messages.get("LGM_Tension_L"), true);
        this.tensionLabel.setToolTipText(Messages.get("LGM_Tension_TT"));

        this.tensionField = new DeficitGridPanel(Quantities.STORAGE_CAPACITY);
        this.loadTension();

        this.tensionGrid = new FrequencyChooserButton(this.tensionField);

    }

    /**
     * Initializes the fields.
     */
    private void initSoilPerc() {
        this.soilPercLabel = new LabeledField(Messages.get("LGM_SoilPerc_L"), true);
        this.soilPercLabel.setToolTipText(Messages.get("LGM_SoilPerc_TT"));

        this.soilPercField = new DeficitGridPanel(Quantities.PERCOLATION_RATE);
        this.loadSoilPerc();

        this.soilPercGrid = new FrequencyChooserButton(this.soilPercField);

    }

    /**
     * Initializes the fields.
     */
    private void initGw1() {
        this.gw1Label = new LabeledField(Messages.get("LGM_GW1_L"), true);
        this.gw1Label.setToolTipText(Messages.get("LGM_GW1_TT"));

        // Same single-number form as soil: no type combo, always written by store().
        this.gw1Field = new NumberField(Units.PERCENT.getFormat());
        this.loadGw1();

    }

    /**
     * Initializes the fields.
     */
    private void initMaxGw1() {
        this.maxGw1Label = new LabeledField(Messages.get("LGM_MaxGW1_L"), true);
        this.maxGw1Label.setToolTipText(Messages.get("LGM_MaxGW1_TT"));

        this.maxGw1Field = new DeficitGridPanel(Quantities.STORAGE_CAPACITY);
        this.loadMaxGw1();

        this.maxGw1Grid = new FrequencyChooserButton(this.maxGw1Field);

    }

    /**
     * Initializes the fields.
     */
    private void initPercGw1() {
        this.percGw1Label = new LabeledField(Messages.get("LGM_PercGW1_L"), true);
        this.percGw1Label.setToolTipText(Messages.get("LGM_PercGW1_TT"));

        this.percGw1Field = new DeficitGridPanel(Quantities.PERCOLATION_RATE);
        this.loadPercGw1();

        this.percGw1Grid = new FrequencyChooserButton(this.percGw1Field);

    }

    /**
     * Initializes the fields.
     */
    private void initResGw1() {
        this.resGw1Label = new LabeledField(Messages.get("LGM_ResGW1_L"), true);
        this.resGw1Label.setToolTipText(Messages.get("LGM_ResGW1_TT"));

        this.resGw1Field = new DeficitGridPanel(Quantities.STORAGE_COEFFICIENT);
        this.loadResGw1();

        this.resGw1Grid = new FrequencyChooserButton(this.resGw1Field);

    }

    /**
     * Initializes the fields.
     */
    private void initGw2() {
        this.gw2Label = new LabeledField(Messages.get("LGM_GW2_L"), true);
        this.gw2Label.setToolTipText(Messages.get("LGM_GW2_TT"));

        this.gw2Field = new NumberField(Units.PERCENT.getFormat());
        this.loadGw2();

    }

    /**
     * Initializes the fields.
     */
    private void initMaxGw2() {
        this.maxGw2Label = new LabeledField(Messages.get("LGM_MaxGW2_L"), true);
        this.maxGw2Label.setToolTipText(Messages.get("LGM_MaxGW2_TT"));

        this.maxGw2Field = new DeficitGridPanel(Quantities.STORAGE_CAPACITY);
        this.loadMaxGw2();

        this.maxGw2Grid = new FrequencyChooserButton(this.maxGw2Field);

    }

    /**
     * Initializes the fields.
     */
    private void initPercGw2() {
        this.percGw2Label = new LabeledField(Messages.get("LGM_PercGW2_L"), true);
        this.percGw2Label.setToolTipText(Messages.get("LGM_PercGW2_TT"));

        this.percGw2Field = new DeficitGridPanel(Quantities.PERCOLATION_RATE);
        this.loadPercGw2();

        this.percGw2Grid = new FrequencyChooserButton(this.percGw2Field);

    }

    /**
     * Initializes the fields.
     */
    private void initResGw2() {
        this.resGw2Label = new LabeledField(Messages.get("LGM_ResGW2_L"), true);
        this.resGw2Label.setToolTipText(Messages.get("LGM_ResGW2_TT"));

        this.resGw2Field = new DeficitGridPanel(Quantities.STORAGE_COEFFICIENT);
        this.loadResGw2();

        this.resGw2Grid = new FrequencyChooserButton(this.resGw2Field);

    }

    /**
     * Initializes the values table.
     */
    private void initMaxInfilValues() {
        // The table's action stores the whole panel and then opens the dialog (see
        // createDialogListener).
        this.maxInfilValues = this.createValuesTable("LGM_MaxInfil_Values_L", "LGM_MaxInfil_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initMaxSoilValues() {
        this.maxSoilValues = this.createValuesTable("LGM_MaxSoil_Values_L", "LGM_MaxSoil_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initTensionValues() {
        this.tensionValues = this.createValuesTable("LGM_Tension_Values_L", "LGM_Tension_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initSoilPercValues() {
        this.soilPercValues = this.createValuesTable("LGM_SoilPerc_Values_L", "LGM_SoilPerc_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initMaxGw1Values() {
        this.maxGw1Values = this.createValuesTable("LGM_MaxGW1_Values_L", "LGM_MaxGW1_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initPercGw1Values() {
        this.percGw1Values = this.createValuesTable("LGM_PercGW1_Values_L", "LGM_PercGW1_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initResGw1Values() {
        this.resGw1Values = this.createValuesTable("LGM_ResGW1_Values_L", "LGM_ResGW1_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initMaxGw2Values() {
        this.maxGw2Values = this.createValuesTable("LGM_MaxGW2_Values_L", "LGM_MaxGW2_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initPercGw2Values() {
        this.percGw2Values = this.createValuesTable("LGM_PercGW2_Values_L", "LGM_PercGW2_Values_TT");

    }

    /**
     * Initializes the values table.
     */
    private void initResGw2Values() {
        this.resGw2Values = this.createValuesTable("LGM_ResGW2_Values_L", "LGM_ResGW2_Values_TT");

    }
    //endregion

    //endregion

    @Override
    public void refresh() {
        // Only the three number fields are reread here. Type combos and grids are reloaded one at
        // a time by the listener callbacks.
        this.loadSoil();
        this.loadGw1();
        this.loadGw2();

    }

    //region 5. Helper Methods
    //region 5.1. Load Field Values
    //region 5.1.1. Model
    /**
     * Loads the maximum infiltration type from the model.
     */
    final void loadMaxInfilType() {
        // Runs at init and from the listener whenever the model reports a new type. It sets the
        // combo, which then decides which value rows are shown.
        final ValueSource type = this.basin.getMaxInfilType();
        this.maxInfilTypeCombo.setValueSource(type);
    }

    /**
     * Loads the maximum soil type from the model.
     */
    final void loadMaxSoilType() {
        final ValueSource type = this.basin.getMaxSoilType();
        this.maxSoilTypeCombo.setValueSource(type);
    }

    /**
     * Loads the tension type from the model.
     */
    final void loadTensionType() {
        final ValueSource type = this.basin.getTensionType();
        this.tensionTypeCombo.setValueSource(type);
    }

    /**
     * Loads the soil percolation type from the model.
     */
    final void loadSoilPercType() {
        final ValueSource type = this.basin.getSoilPercType();
        this.soilPercTypeCombo.setValueSource(type);
    }

    /**
     * Loads the max type for groundwater 1 from the model.
     */
    final void loadMaxGw1Type() {
        final ValueSource type = this.basin.getMaxGw1Type();
        this.maxGw1TypeCombo.setValueSource(type);
    }

    /**
     * Loads the percolation type for groundwater 1 from the model.
     */
    final void loadPercGw1Type() {
        final ValueSource type = this.basin.getPercGw1Type();
        this.percGw1TypeCombo.setValueSource(type);
    }

    /**
     * Loads the resistance type for groundwater 1 from the model.
     */
    final void loadResGw1Type() {
        final ValueSource type = this.basin.getResGw1Type();
        this.resGw1TypeCombo.setValueSource(type);
    }

    /**
     * Loads the max type for groundwater 2 from the model.
     */
    final void loadMaxGw2Type() {
        final ValueSource type = this.basin.getMaxGw2Type();
        this.maxGw2TypeCombo.setValueSource(type);
    }

    /**
     * Loads the percolation type for groundwater 2 from the model.
     */
    final void loadPercGw2Type() {
        final ValueSource type = this.basin.getPercGw2Type();
        this.percGw2TypeCombo.setValueSource(type);
    }

    /**
     * Loads the resistance type for groundwater 2 from the model.
     */
    final void loadResGw2Type() {
        final ValueSource type = this.basin.getResGw2Type();
        this.resGw2TypeCombo.setValueSource(type);
    }

    /**
     * Loads the max infiltration field from the model.
     */
    final void loadMaxInfil() {
        final String grid = this.basin.getMaxInfilGrid();
        // The model's grid is passed on without a null check. The apply methods, in the other
        // direction, turn a null grid into an empty string.
        this.maxInfilField.setGrid(grid);
    }

    /**
     * Loads the soil field from the model.
     */
    final void loadSoil() {
        final ParamRange value = this.basin.getSoil();
        // A null quantity gives an empty code, and an empty string as the input to Text.format,
        // instead of an exception.
        final String elemCode = Optional.ofNullable(value).map(ParamRange::getCode).orElse("");
        final String dbl = Text.format(Optional.ofNullable(value).map(ParamRange::toString).orElse(""));
        // The label carries the quantity's code, and the field carries only the formatted number
        // text.
        this.soilLabel.setCode(elemCode);
        this.soilField.setValue(dbl);
    }

    /**
     * Loads the max soil field from the model.
     */
    final void loadMaxSoil() {
        final String grid = this.basin.getMaxSoilGrid();
        this.maxSoilField.setGrid(grid);
    }

    /**
     * Loads the tension field from the model.
     */
    final void loadTension() {
        final String grid = this.basin.getTensionGrid();
        this.tensionField.setGrid(grid);
    }

    /**
     * Loads the soil percolation field from the model.
     */
    final void loadSoilPerc() {
        final String grid = this.basin.getSoilPercGrid();
        this.soilPercField.setGrid(grid);
    }

    /**
     * Loads the groundwater 1 field from the model.
     */
    final void loadGw1() {
        final ParamRange value = this.basin.getGw1();
        final String elemCode = Optional.ofNullable(value).map(ParamRange::getCode).orElse("");
        final String dbl = Text.format(Optional.ofNullable(value).map(ParamRange::toString).orElse(""));
        this.gw1Label.setCode(elemCode);
        this.gw1Field.setValue(dbl);
    }

    /**
     * Loads the max groundwater 1 field from the model.
     */
    final void loadMaxGw1() {
        final String grid = this.basin.getMaxGw1Grid();
        this.maxGw1Field.setGrid(grid);
    }

    /**
     * Loads the percolation groundwater 1 field from the model.
     */
    final void loadPercGw1() {
        final String grid = this.basin.getPercGw1Grid();
        this.percGw1Field.setGrid(grid);
    }

    /**
     * Loads the resistance groundwater 1 field from the model.
     */
    final void loadResGw1() {
        final String grid = this.basin.getResGw1Grid();
        this.resGw1Field.setGrid(grid);
    }

    /**
     * Loads the groundwater 2 field from the model.
     */
    final void loadGw2() {
        final ParamRange value = this.basin.getGw2();
        final String elemCode = Optional.ofNullable(value).map(ParamRange::getCode).orElse("");
        final String dbl = Text.format(Optional.ofNullable(value).map(ParamRange::toString).orElse(""));
        this.gw2Label.setCode(elemCode);
        this.gw2Field.setValue(dbl);
    }

    /**
     * Loads the max groundwater 2 field from the model.
     */
    final void loadMaxGw2() {
        final String grid = this.basin.getMaxGw2Grid();
        this.maxGw2Field.setGrid(grid);
    }

    /**
     * Loads the percolation groundwater 2 field from the model.
     */
    final void loadPercGw2() {
        final String grid = this.basin.getPercGw2Grid();
        this.percGw2Field.setGrid(grid);
    }

    /**
     * Loads the resistance groundwater 2 field from the model.
     */
    final void loadResGw2() {
        final String grid = this.basin.getResGw2Grid();
        this.resGw2Field.setGrid(grid);
    }
    //endregion
    //endregion

    //region 5.2. Panel Components
    //region 5.2.1. Active
    @Override
    public Component[] getFieldComponents() {
        // Sections are appended in a fixed order, which is their order on screen. Every group
        // built in this class contributes components in threes: a label, an editor, then a filler
        // or the grid chooser button.
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.maxInfilComponents()));
        list.addAll(List.of(this.soilComponents()));
        list.addAll(List.of(this.maxSoilComponents()));
        list.addAll(List.of(this.tensionComponents()));
        list.addAll(List.of(this.soilPercComponents()));
        list.addAll(List.of(this.gw1Components()));
        list.addAll(List.of(this.maxGw1Components()));
        list.addAll(List.of(this.percGw1Components()));
        list.addAll(List.of(this.resGw1Components()));
        list.addAll(List.of(this.gw2Components()));
        list.addAll(List.of(this.maxGw2Components()));
        list.addAll(List.of(this.percGw2Components()));
        list.addAll(List.of(this.resGw2Components()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the max infiltration components for {@link #getFieldComponents()}.
     *
     * @return the max infiltration components
     */
    private Component[] maxInfilComponents() {
        final List<Component> list = new ArrayList<>();
        // Type row first, then the rows for the selected source.
        list.addAll(List.of(this.maxInfilTypeLabel, this.maxInfilTypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.maxInfilValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the max soil components for {@link #getFieldComponents()}.
     *
     * @return the max soil components
     */
    private Component[] maxSoilComponents() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.maxSoilTypeLabel, this.maxSoilTypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.maxSoilValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the tension components for {@link #getFieldComponents()}.
     *
     * @return the tension components
     */
    private Component[] tensionComponents() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.tensionTypeLabel, this.tensionTypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.tensionValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the soil percolation components for {@link #getFieldComponents()}.
     *
     * @return the soil percolation components
     */
    private Component[] soilPercComponents() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.soilPercTypeLabel, this.soilPercTypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.soilPercValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the max groundwater 1 components for {@link #getFieldComponents()}.
     *
     * @return the max groundwater 1 components
     */
    private Component[] maxGw1Components() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.maxGw1TypeLabel, this.maxGw1TypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.maxGw1ValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the groundwater 1 percolation components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 1 percolation components
     */
    private Component[] percGw1Components() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.percGw1TypeLabel, this.percGw1TypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.percGw1ValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the groundwater 1 resistance coefficient components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 1 resistance coefficient components
     */
    private Component[] resGw1Components() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.resGw1TypeLabel, this.resGw1TypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.resGw1ValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the max groundwater 2 components for {@link #getFieldComponents()}.
     *
     * @return the max groundwater 2 components
     */
    private Component[] maxGw2Components() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.maxGw2TypeLabel, this.maxGw2TypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.maxGw2ValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the groundwater 2 percolation components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 2 percolation components
     */
    private Component[] percGw2Components() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.percGw2TypeLabel, this.percGw2TypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.percGw2ValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the groundwater 2 resistance coefficient components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 2 resistance coefficient components
     */
    private Component[] resGw2Components() {
        final List<Component> list = new ArrayList<>();
        list.addAll(List.of(this.resGw2TypeLabel, this.resGw2TypeCombo, ComponentFactory.createFiller()));
        list.addAll(List.of(this.resGw2ValueComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the max infiltration value components for {@link #getFieldComponents()}.
     *
     * @return the max infiltration value components
     */
    private Component[] maxInfilValueComponents() {
        final Component[] values;
        // Chosen from the combo's current selection, not from the model's type. This way a combo
        // change shows its rows before store() has written anything.
        switch (this.maxInfilTypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.maxInfilValues.components();
            case STATE_GRID -> values = new Component[]{this.maxInfilLabel, this.maxInfilField, this.maxInfilGrid};
            // Any other source yields no value rows, leaving only the type row for this parameter.
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the max soil value components for {@link #getFieldComponents()}.
     *
     * @return the max soil value components
     */
    private Component[] maxSoilValueComponents() {
        final Component[] values;
        switch (this.maxSoilTypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.maxSoilValues.components();
            case STATE_GRID -> values = new Component[]{this.maxSoilLabel, this.maxSoilField, this.maxSoilGrid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the tension value components for {@link #getFieldComponents()}.
     *
     * @return the tension value components
     */
    private Component[] tensionValueComponents() {
        final Component[] values;
        switch (this.tensionTypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.tensionValues.components();
            case STATE_GRID -> values = new Component[]{this.tensionLabel, this.tensionField, this.tensionGrid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the soil percolation value components for {@link #getFieldComponents()}.
     *
     * @return the soil percolation value components
     */
    private Component[] soilPercValueComponents() {
        final Component[] values;
        switch (this.soilPercTypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.soilPercValues.components();
            case STATE_GRID -> values = new Component[]{this.soilPercLabel, this.soilPercField, this.soilPercGrid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the max groundwater 1 value components for {@link #getFieldComponents()}.
     *
     * @return the max groundwater 1 value components
     */
    private Component[] maxGw1ValueComponents() {
        final Component[] values;
        switch (this.maxGw1TypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.maxGw1Values.components();
            case STATE_GRID -> values = new Component[]{this.maxGw1Label, this.maxGw1Field, this.maxGw1Grid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the groundwater 1 percolation value components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 1 percolation value components
     */
    private Component[] percGw1ValueComponents() {
        final Component[] values;
        switch (this.percGw1TypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.percGw1Values.components();
            case STATE_GRID -> values = new Component[]{this.percGw1Label, this.percGw1Field, this.percGw1Grid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the groundwater 1 resistance coefficient value components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 1 resistance coefficient value components
     */
    private Component[] resGw1ValueComponents() {
        final Component[] values;
        switch (this.resGw1TypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.resGw1Values.components();
            case STATE_GRID -> values = new Component[]{this.resGw1Label, this.resGw1Field, this.resGw1Grid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the max groundwater 2 value components for {@link #getFieldComponents()}.
     *
     * @return the max groundwater 2 value components
     */
    private Component[] maxGw2ValueComponents() {
        final Component[] values;
        switch (this.maxGw2TypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.maxGw2Values.components();
            case STATE_GRID -> values = new Component[]{this.maxGw2Label, this.maxGw2Field, this.maxGw2Grid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the groundwater 2 percolation value components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 2 percolation value components
     */
    private Component[] percGw2ValueComponents() {
        final Component[] values;
        switch (this.percGw2TypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.percGw2Values.components();
            case STATE_GRID -> values = new Component[]{this.percGw2Label, this.percGw2Field, this.percGw2Grid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the groundwater 2 resistance coefficient value components for {@link #getFieldComponents()}.
     *
     * @return the groundwater 2 resistance coefficient value components
     */
    private Component[] resGw2ValueComponents() {
        final Component[] values;
        switch (this.resGw2TypeCombo.getValueSource()) {
            case SPECIFIED_VALUES -> values = this.resGw2Values.components();
            case STATE_GRID -> values = new Component[]{this.resGw2Label, this.resGw2Field, this.resGw2Grid};
            default -> values = new Component[0];
        }
        return values;
    }

    /**
     * Gets the soil components for {@link #getFieldComponents()}.
     *
     * @return the soil components
     */
    private Component[] soilComponents() {
        // A fresh filler is created on every call. An AWT component can have only one parent, so
        // one shared instance could not fill several rows.
        return new Component[]{this.soilLabel, this.soilField, ComponentFactory.createFiller()};
    }


    /**
     * Gets the gw 1 components for {@link #getFieldComponents()}.
     *
     * @return the gw 1 components
     */
    private Component[] gw1Components() {
        return new Component[]{this.gw1Label, this.gw1Field, ComponentFactory.createFiller()};
    }

    /**
     * Gets the gw 2 components for {@link #getFieldComponents()}.
     *
     * @return the gw 2 components
     */
    private Component[] gw2Components() {
        return new Component[]{this.gw2Label, this.gw2Field, ComponentFactory.createFiller()};
    }

    //endregion

    //region 5.2.2. Store

    @Override
    public void store() {
        // Each type is written before its grid, and a grid is written only when its type is
        // STATE_GRID. With any other source the grid panel's content is not saved, and the model
        // keeps whatever grid it had. The three number fields are written on every call, as raw
        // text.
        this.applyMaxInfilType();
        this.applySoilField();

        this.applyMaxSoilType();

        this.applyTensionType();

        this.applySoilPercType();
        this.applyGw1Field();

        this.applyMaxGw1Type();

        this.applyPercGw1Type();

        this.applyResGw1Type();

        this.applyGw2Field();

        this.applyMaxGw2Type();

        this.applyPercGw2Type();

        this.applyResGw2Type();

    }

    /**
     * Applies the maximum infiltration type to the model.
     */
    private void applyMaxInfilType() {
        final ValueSource type = this.maxInfilTypeCombo.getValueSource();
        this.basin.setMaxInfilType(type);
        // Only STATE_GRID writes the grid. Switching to another source leaves the model's previous
        // grid in place.
        if (type == ValueSource.STATE_GRID) {
            this.applyMaxInfilField();
        }
    }

    /**
     * Applies the maximum soil type to the model.
     */
    private void applyMaxSoilType() {
        final ValueSource type = this.maxSoilTypeCombo.getValueSource();
        this.basin.setMaxSoilType(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyMaxSoilField();
        }
    }

    /**
     * Applies the tension type to the model.
     */
    private void applyTensionType() {
        final ValueSource type = this.tensionTypeCombo.getValueSource();
        this.basin.setTensionType(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyTensionField();
        }
    }

    /**
     * Applies the soil percolation type to the model.
     */
    private void applySoilPercType() {
        final ValueSource type = this.soilPercTypeCombo.getValueSource();
        this.basin.setSoilPercType(type);
        if (type == ValueSource.STATE_GRID) {
            this.applySoilPercField();
        }
    }

    /**
     * Applies the groundwater 1 max type to the model.
     */
    private void applyMaxGw1Type() {
        final ValueSource type = this.maxGw1TypeCombo.getValueSource();
        this.basin.setMaxGw1Type(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyMaxGw1GridField();
        }
    }

    /**
     * Applies the groundwater 1 percolation type to the model.
     */
    private void applyPercGw1Type() {
        final ValueSource type = this.percGw1TypeCombo.getValueSource();
        this.basin.setPercGw1Type(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyPercGw1GridField();
        }
    }

    /**
     * Applies the groundwater 1 resistance type to the model.
     */
    private void applyResGw1Type() {
        final ValueSource type = this.resGw1TypeCombo.getValueSource();
        this.basin.setResGw1Type(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyResGw1GridField();
        }
    }

    /**
     * Applies the groundwater 2 max type to the model.
     */
    private void applyMaxGw2Type() {
        final ValueSource type = this.maxGw2TypeCombo.getValueSource();
        this.basin.setMaxGw2Type(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyMaxGw2GridField();
        }
    }

    /**
     * Applies the groundwater 2 percolation type to the model.
     */
    private void applyPercGw2Type() {
        final ValueSource type = this.percGw2TypeCombo.getValueSource();
        this.basin.setPercGw2Type(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyPercGw2GridField();
        }
    }

    /**
     * Applies the groundwater 2 resistance type to the model.
     */
    private void applyResGw2Type() {
        final ValueSource type = this.resGw2TypeCombo.getValueSource();
        this.basin.setResGw2Type(type);
        if (type == ValueSource.STATE_GRID) {
            this.applyResGw2GridField();
        }
    }


    /**
     * Applies the maximum infiltration values to the model.
     */
    private void applyMaxInfilField() {
        final String grid = this.maxInfilField.getGrid();
        // A null grid from the panel is stored as an empty string, so the grid apply methods never
        // hand null to the model.
        this.basin.setMaxInfilGrid(grid != null ? grid : "");
    }

    /**
     * Applies the soil text field to the model.
     */
    private void applySoilField() {
        // The text goes to the model unparsed, exactly as it stands in the field.
        final String dbl = this.soilField.getText();
        this.basin.setSoil(dbl);
    }

    /**
     * Applies the max soil values from the grid panel to the model.
     */
    private void applyMaxSoilField() {
        final String grid = this.maxSoilField.getGrid();
        this.basin.setMaxSoilGrid(grid != null ? grid : "");
    }

    /**
     * Applies the tension values from the field to the model.
     */
    private void applyTensionField() {
        final String grid = this.tensionField.getGrid();
        this.basin.setTensionGrid(grid != null ? grid : "");
    }

    /**
     * Applies the soil percolation values from the field to the model.
     */
    private void applySoilPercField() {
        final String grid = this.soilPercField.getGrid();
        this.basin.setSoilPercGrid(grid != null ? grid : "");
    }

    /**
     * Applies the groundwater 1 value from the text field to the model.
     */
    private void applyGw1Field() {
        final String dbl = this.gw1Field.getText();
        this.basin.setGw1(dbl);
    }

    /**
     * Applies the resGw1 values from the grid panel to the model.
     */
    private void applyResGw1GridField() {
        final String grid = this.resGw1Field.getGrid();
        this.basin.setResGw1Grid(grid != null ? grid : "");
    }

    /**
     * Applies the maxGw1 values from the grid panel to the model.
     */
    private void applyMaxGw1GridField() {
        final String grid = this.maxGw1Field.getGrid();
        this.basin.setMaxGw1Grid(grid != null ? grid : "");
    }

    /**
     * Applies the percGw1 values from the grid panel to the model.
     */
    private void applyPercGw1GridField() {
        final String grid = this.percGw1Field.getGrid();
        this.basin.setPercGw1Grid(grid != null ? grid : "");
    }

    /**
     * Applies the groundwater 2 value from the text field to the model.
     */
    private void applyGw2Field() {
        final String dbl = this.gw2Field.getText();
        this.basin.setGw2(dbl);
    }

    /**
     * Applies the maxGw2 values from the grid panel to the model.
     */
    private void applyMaxGw2GridField() {
        final String grid = this.maxGw2Field.getGrid();
        this.basin.setMaxGw2Grid(grid != null ? grid : "");
    }

    /**
     * Applies the percGw2 values from the grid panel to the model.
     */
    private void applyPercGw2GridField() {
        final String grid = this.percGw2Field.getGrid();
        this.basin.setPercGw2Grid(grid != null ? grid : "");
    }

    /**
     * Applies the resGw2 values from the grid panel to the model.
     */
    private void applyResGw2GridField() {
        final String grid = this.resGw2Field.getGrid();
        this.basin.setResGw2Grid(grid != null ? grid : "");
    }
    //endregion
    //endregion

    //region 6. Utilities
    private ValuesTable createValuesTable(final String labelKey, final String tooltipKey) {
        // The units text is read once, when the table is built. A later change of the basin's unit
        // system does not update tables that already exist. Each table gets its own dialog
        // listener.
        return ValuesTable.builder().label(Messages.get(labelKey))
                .toolTip(Messages.get(tooltipKey))
                .units(this.getUnitsText())
                .actionListener(this.createDialogListener()).build();
    }

    private String getUnitsText() {
        // Units come from the basin model's unit system via GisImporter and are shown through
        // toString.
        return GisImporter.unitsFor(this.basin.getBasinModel().getUnitSystem()).toString();
    }

    private ActionListener createDialogListener() {
        return es -> {
            // store() runs first so the dialog opened next sees every pending edit on this panel,
            // not only this table's.
            this.store();
            // This local basin is the DataStore's current basin proxy and shadows the model field.
            // this.basin on the next line still refers to the model.
            final BasinModel basin = ModelRegistry.getCurrentBasin();
            Hms.hmsDialogManager().showDialog(basin, this.basin.getElement());
        };
    }
    //endregion

    //endregion

}
