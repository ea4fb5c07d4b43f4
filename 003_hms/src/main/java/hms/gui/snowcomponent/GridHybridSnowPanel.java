/*
 * Shows and edits the eight parameters of a GridHybridSnow model, each as a LabeledField paired
 * with a NumberField. The constructor first wraps the model's own controller in a panel controller
 * that is given this panel, then builds every pair and fills it from the model's getters.
 * loadValues refills all eight pairs from the model, getComponents hands them out as rows of three
 * components, and save writes each field's text back through the matching model setter. dispose
 * releases only the controller and leaves the widgets to whoever holds them.
 */
package hms.gui.snowcomponent;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.SnowMethod.GridHybridSnow;
import hms.model.basin.SnowMethod.GridHybridSnowController;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * After construction every label and field member below is non-null, and the load, row and save
 * methods rely on that without checks.
 */
public class GridHybridSnowPanel extends SnowComponent {

	// Model
	final GridHybridSnow model;

	// Controller
	private final GridHybridSnowController controller;

	// View (GUI components)
	private LabeledField rainThreshLabel;
	/**
	 * Each NumberField follows its LabeledField: the label receives the parameter's plain value
	 * and the field the full ParamRange text.
	 */
	private NumberField rainThreshField;
	private LabeledField snowThreshLabel;
	private NumberField snowThreshField;
	private LabeledField baseTempLabel;
	private NumberField baseTempField;
	private LabeledField meltFactorLabel;
	private NumberField meltFactorField;
	private LabeledField maxNegMeltFactorLabel;
	private NumberField maxNegMeltFactorField;
	private LabeledField atiDecayLabel;
	private NumberField atiDecayField;
	private LabeledField windFunctionLabel;
	private NumberField windFunctionField;
	private LabeledField liquidLabel;
	private NumberField liquidField;

	/**
	 * The controller is created before initComponents, so while it is being built every label and
	 * field member of this panel is still null.
	 */
	public GridHybridSnowPanel(GridHybridSnow model) {
		this.model = model;
		this.controller = createController();
		initComponents();
	}

	/**
	 * Pairs this panel with the controller obtained from the model, rather than with the model
	 * itself.
	 */
	private GridHybridSnowController createController() {
		return new GridHybridSnowPanelController(this, model.getController());
	}

	/**
	 * Only the controller is released; the label and field widgets are not touched here.
	 */
	@Override
	public void dispose() {
		Optional.ofNullable(controller)
				.ifPresent(GridHybridSnowController::dispose);
	}

	/**
	 * Creation order here does not set the display order, which comes from getComponents; each
	 * step also loads its own value.
	 */
	private void initComponents() {
		initRainThresh();
		initSnowThresh();
		initBaseTemp();
		initMeltFactor();
		initMaxNegMeltFactor();
		initAtiDecay();
		initWindFunction();
		initLiquid();
	}

	/**
	 * Each init step builds the label from a message key with its tooltip, builds a field with the
	 * default unit format, and then loads the model value into both.
	 */
	private void initRainThresh() {
		rainThreshLabel = new LabeledField(
				Messages.get("GridHybrid_RainThresh_L"), true);
		rainThreshLabel
				.setToolTipText(Messages.get("GridHybrid_RainThresh_TT"));
		// Every field uses the same default unit format, whatever the parameter.
		rainThreshField = new NumberField(Units.DEFAULT.getFormat());

		// Loading has to come after both widgets exist, because the load method calls setValue on
		// each without a null check.
		loadRainThresh();
	}

	private void initSnowThresh() {
		snowThreshLabel = new LabeledField(
				Messages.get("GridHybrid_SnowThresh_L"), true);
		snowThreshLabel
				.setToolTipText(Messages.get("GridHybrid_SnowThresh_TT"));
		snowThreshField = new NumberField(Units.DEFAULT.getFormat());

		loadSnowThresh();
	}

	private void initBaseTemp() {
		baseTempLabel = new LabeledField(
				Messages.get("GridHybrid_BaseTemp_L"), true);
		baseTempLabel.setToolTipText(Messages.get("GridHybrid_BaseTemp_TT"));
		baseTempField = new NumberField(Units.DEFAULT.getFormat());

		loadBaseTemp();
	}

	private void initMeltFactor() {
		meltFactorLabel = new LabeledField(
				Messages.get("GridHybrid_MeltFactor_L"), true);
		meltFactorLabel
				.setToolTipText(Messages.get("GridHybrid_MeltFactor_TT"));
		meltFactorField = new NumberField(Units.DEFAULT.getFormat());

		loadMeltFactor();
	}

	private void initMaxNegMeltFactor() {
		maxNegMeltFactorLabel = new LabeledField(
				Messages.get("GridHybrid_MaxNegMeltFactor_L"), true);
		maxNegMeltFactorLabel
				.setToolTipText(Messages.get("GridHybrid_MaxNegMeltFactor_TT"));
		maxNegMeltFactorField = new NumberField(Units.DEFAULT.getFormat());

		loadMaxNegMeltFactor();
	}

	private void initAtiDecay() {
		atiDecayLabel = new LabeledField(
				Messages.get("GridHybrid_AtiDecay_L"), true);
		atiDecayLabel.setToolTipText(Messages.get("GridHybrid_AtiDecay_TT"));
		atiDecayField = new NumberField(Units.DEFAULT.getFormat());

		loadAtiDecay();
	}

	private void initWindFunction() {
		windFunctionLabel = new LabeledField(
				Messages.get("GridHybrid_WindFunction_L"), true);
		windFunctionLabel
				.setToolTipText(Messages.get("GridHybrid_WindFunction_TT"));
		windFunctionField = new NumberField(Units.DEFAULT.getFormat());

		loadWindFunction();
	}

	private void initLiquid() {
		liquidLabel = new LabeledField(Messages.get("GridHybrid_Liquid_L"),
				true);
		liquidLabel.setToolTipText(Messages.get("GridHybrid_Liquid_TT"));
		liquidField = new NumberField(Units.DEFAULT.getFormat());

		loadLiquid();
	}

	/**
	 * Rereads all eight parameters, overwriting whatever the user typed since the last load.
	 */
	@Override
	public void loadValues() {
		loadRainThresh();
		loadSnowThresh();
		loadBaseTemp();
		loadMeltFactor();
		loadMaxNegMeltFactor();
		loadAtiDecay();
		loadWindFunction();
		loadLiquid();
	}

	/**
	 * Label and field show the same ParamRange in two forms: getValue turned into a string for the
	 * label, and toString for the field. If getRainThresh returns null, both become the empty
	 * string, so a cleared parameter blanks the row instead of keeping the previous text.
	 */
	private void loadRainThresh() {
		ParamRange value = model.getRainThresh();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		rainThreshLabel.setValue(label);
		rainThreshField.setValue(field);
	}

	private void loadSnowThresh() {
		ParamRange value = model.getSnowThresh();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		snowThreshLabel.setValue(label);
		snowThreshField.setValue(field);
	}

	private void loadBaseTemp() {
		ParamRange value = model.getBaseTemp();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		baseTempLabel.setValue(label);
		baseTempField.setValue(field);
	}

	private void loadMeltFactor() {
		ParamRange value = model.getMeltFactor();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		meltFactorLabel.setValue(label);
		meltFactorField.setValue(field);
	}

	private void loadMaxNegMeltFactor() {
		ParamRange value = model.getMaxNegMeltFactor();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		maxNegMeltFactorLabel.setValue(label);
		maxNegMeltFactorField.setValue(field);
	}

	private void loadAtiDecay() {
		ParamRange value = model.getAtiDecay();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		atiDecayLabel.setValue(label);
		atiDecayField.setValue(field);
	}

	private void loadWindFunction() {
		ParamRange value = model.getWindFunction();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		windFunctionLabel.setValue(label);
		windFunctionField.setValue(field);
	}

	private void loadLiquid() {
		ParamRange value = model.getLiquid();
		String label = Optional.ofNullable(value).map(ParamRange::getValue).map(String::valueOf)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		liquidLabel.setValue(label);
		liquidField.setValue(field);
	}

	/**
	 * Flattens eight rows of three into one array of 24 components, in the order rainThresh,
	 * snowThresh, baseTemp, meltFactor, maxNegMeltFactor, atiDecay, windFunction, liquid.
	 */
	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		// List.of wraps each row array so addAll can append its three components in order.
		list.addAll(List.of(rainThreshRow()));
		list.addAll(List.of(snowThreshRow()));
		list.addAll(List.of(baseTempRow()));
		list.addAll(List.of(meltFactorRow()));
		list.addAll(List.of(maxNegMeltFactorRow()));
		list.addAll(List.of(atiDecayRow()));
		list.addAll(List.of(windFunctionRow()));
		list.addAll(List.of(liquidRow()));
		return list.toArray(Component[]::new);
	}

	/**
	 * Each row is label, field, then a third component from ComponentFactory.create(). That
	 * component is made anew on every call, so repeated getComponents calls yield new third
	 * components.
	 */
	private Component[] rainThreshRow() {
		return new Component[] { rainThreshLabel, rainThreshField,
				ComponentFactory.create() };
	}

	private Component[] snowThreshRow() {
		return new Component[] { snowThreshLabel, snowThreshField,
				ComponentFactory.create() };
	}

	private Component[] baseTempRow() {
		return new Component[] { baseTempLabel, baseTempField,
				ComponentFactory.create() };
	}

	private Component[] meltFactorRow() {
		return new Component[] { meltFactorLabel, meltFactorField,
				ComponentFactory.create() };
	}

	private Component[] maxNegMeltFactorRow() {
		return new Component[] { maxNegMeltFactorLabel, maxNegMeltFactorField,
				ComponentFactory.create() };
	}

	private Component[] atiDecayRow() {
		return new Component[] { atiDecayLabel, atiDecayField,
				ComponentFactory.create() };
	}

	private Component[] windFunctionRow() {
		return new Component[] { windFunctionLabel, windFunctionField,
				ComponentFactory.create() };
	}

	private Component[] liquidRow() {
		return new Component[] { liquidLabel, liquidField,
				ComponentFactory.create() };
	}

	/**
	 * Writes all eight fields in the same order as loadValues reads them.
	 */
	@Override
	public void save() {
		saveRainThresh();
		saveSnowThresh();
		saveBaseTemp();
		saveMeltFactor();
		saveMaxNegMeltFactor();
		saveAtiDecay();
		saveWindFunction();
		saveLiquid();
	}

	/**
	 * The text is handed to the model exactly as typed, with no parsing here; an empty field
	 * passes the empty string.
	 */
	private void saveRainThresh() {
		String value = rainThreshField.getText();
		model.setRainThresh(value);
	}

	private void saveSnowThresh() {
		String value = snowThreshField.getText();
		model.setSnowThresh(value);
	}

	private void saveBaseTemp() {
		String value = baseTempField.getText();
		model.setBaseTemp(value);
	}

	private void saveMeltFactor() {
		String value = meltFactorField.getText();
		model.setMeltFactor(value);
	}

	private void saveMaxNegMeltFactor() {
		String value = maxNegMeltFactorField.getText();
		model.setMaxNegMeltFactor(value);
	}

	private void saveAtiDecay() {
		String value = atiDecayField.getText();
		model.setAtiDecay(value);
	}

	private void saveWindFunction() {
		String value = windFunctionField.getText();
		model.setWindFunction(value);
	}

	private void saveLiquid() {
		// Like the other save steps, this one sets the model value even when the field is
		// unchanged.
		String value = liquidField.getText();
		model.setLiquid(value);
	}

}
