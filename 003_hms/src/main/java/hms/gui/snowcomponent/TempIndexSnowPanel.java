/*
 * Shows and edits the eight values of one TempIndexSnow band as LabeledField and NumberField
 * pairs. The constructor builds a panel controller from this panel and the band model, then
 * creates each pair and fills it from the model. The load methods read the band's ParamRange
 * values, getComponents lays the pairs out in rows of three, and save writes each field's text
 * back through the band's setters. Every getter and setter call on the model is guarded, so with a
 * null model the rows show empty text and save changes nothing. dispose releases only the
 * controller.
 */
package hms.gui.snowcomponent;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.SnowMethod.ElementItem;
import hms.model.basin.SnowMethod.TempIndexSnow;
import hms.model.basin.SnowMethod.TempIndexSnowController;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The general elevation band editing interface.
 * <p>
 * Each elevation band item is identified by its name.
 * 
 */
public class TempIndexSnowPanel extends SnowBandComponent {
	// Model
	private final TempIndexSnow model;

	// Controller
	private final TempIndexSnowController controller;

	// View (GUI components)
	private LabeledField percentLabel;
	/**
	 * Each NumberField follows its LabeledField; the label takes the value text of a ParamRange
	 * and the field its full toString text.
	 */
	private NumberField percentField;
	private LabeledField elevLabel;
	private NumberField elevField;
	private LabeledField bandPrecipLabel;
	private NumberField bandPrecipField;
	private LabeledField initSweLabel;
	private NumberField initSweField;
	private LabeledField initCcLabel;
	private NumberField initCcField;
	private LabeledField initLwLabel;
	private NumberField initLwField;
	private LabeledField initCcAtiLabel;
	private NumberField initCcAtiField;
	private LabeledField initMeltLabel;
	private NumberField initMeltField;

	/**
	 * The controller is created before initComponents runs, so during its construction all label
	 * and field members are still null.
	 */
	public TempIndexSnowPanel(TempIndexSnow model) {
		this.model = model;
		this.controller = createController();
		initComponents();
	}

	/**
	 * Unlike GridHybridSnowPanel, this panel hands the band model itself to the controller.
	 */
	private TempIndexSnowController createController() {
		return new TempIndexSnowPanelController(this, model);
	}

	/**
	 * Only the controller is released; the widgets stay as they are.
	 */
	@Override
	public void dispose() {
		Optional.ofNullable(controller)
				.ifPresent(TempIndexSnowController::dispose);
	}

	/**
	 * The creation order matches the row order in getComponents and the save order, though only
	 * getComponents fixes the layout.
	 */
	private void initComponents() {
		initPercent();
		initElev();
		initBandPrecip();
		initInitSwe();
		initInitCc();
		initInitLw();
		initInitCcAti();
		initInitMelt();
	}

	/**
	 * Each init step creates the label from a message key with its tooltip, then a field with the
	 * default unit format, then loads the model value into both. Loading must follow creation
	 * because the load methods call setValue on both widgets without a check.
	 */
	private void initPercent() {
		percentLabel = new LabeledField(Messages.get("TempIndex_Percent_L"),
				true);
		percentLabel.setToolTipText(Messages.get("TempIndex_Percent_TT"));
		// All eight fields share the default unit format.
		percentField = new NumberField(Units.DEFAULT.getFormat());

		loadPercent();
	}

	private void initElev() {
		elevLabel = new LabeledField(Messages.get("TempIndex_Elev_L"), true);
		elevLabel.setToolTipText(Messages.get("TempIndex_Elev_TT"));
		elevField = new NumberField(Units.DEFAULT.getFormat());

		loadElev();
	}

	/**
	 * This label is made with the one-argument LabeledField constructor, unlike the other seven,
	 * which pass true as a second argument.
	 */
	private void initBandPrecip() {
		bandPrecipLabel = new LabeledField(
				Messages.get("TempIndex_BandPrecipIndex_L"));
		bandPrecipLabel.setToolTipText(Messages.get("TempIndex_BandPrecipIndex_TT"));
		bandPrecipField = new NumberField(Units.DEFAULT.getFormat());

		loadBandPrecip();
	}

	private void initInitSwe() {
		initSweLabel = new LabeledField(Messages.get("TempIndex_InitSwe_L"),
				true);
		initSweLabel.setToolTipText(Messages.get("TempIndex_InitSwe_TT"));
		initSweField = new NumberField(Units.DEFAULT.getFormat());

		loadInitSwe();
	}

	private void initInitCc() {
		initCcLabel = new LabeledField(Messages.get("TempIndex_InitCc_L"),
				true);
		initCcLabel.setToolTipText(Messages.get("TempIndex_InitCc_TT"));
		initCcField = new NumberField(Units.DEFAULT.getFormat());

		loadInitCc();
	}

	private void initInitLw() {
		initLwLabel = new LabeledField(Messages.get("TempIndex_InitLw_L"),
				true);
		initLwLabel.setToolTipText(Messages.get("TempIndex_InitLw_TT"));
		initLwField = new NumberField(Units.DEFAULT.getFormat());

		loadInitLw();
	}

	private void initInitCcAti() {
		initCcAtiLabel = new LabeledField(
				Messages.get("TempIndex_InitCcAti_L"), true);
		initCcAtiLabel.setToolTipText(Messages.get("TempIndex_InitCcAti_TT"));
		initCcAtiField = new NumberField(Units.DEFAULT.getFormat());

		loadInitCcAti();
	}

	private void initInitMelt() {
		initMeltLabel = new LabeledField(Messages.get("TempIndex_InitMelt_L"),
				true);
		initMeltLabel.setToolTipText(Messages.get("TempIndex_InitMelt_TT"));
		initMeltField = new NumberField(Units.DEFAULT.getFormat());

		loadInitMelt();
	}

	/**
	 * The load methods are final and package-visible, so other classes in this package can refresh
	 * a single row. A null model or a null percent gives the empty string for both label and
	 * field, which also clears text left from an earlier load.
	 */
	final void loadPercent() {
		// getPercent, getElev and getBandPrecip are taken through ElementItem, while the other
		// five getters come from TempIndexSnow itself.
		ParamRange percent = Optional.ofNullable(model).map(ElementItem::getPercent)
				.orElse(null);
		// The label uses the ParamRange's getValueText, not a plain string conversion of its
		// value.
		String label = Optional.ofNullable(percent).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(percent).map(ParamRange::toString)
				.orElse("");

		percentLabel.setValue(label);
		percentField.setValue(field);
	}

	final void loadElev() {
		// Follows the same guarded chain as loadPercent; with a model present but no elevation
		// set, both widgets are blanked.
		ParamRange elev = Optional.ofNullable(model).map(ElementItem::getElev).orElse(null);
		String label = Optional.ofNullable(elev).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(elev).map(ParamRange::toString)
				.orElse("");

		elevLabel.setValue(label);
		elevField.setValue(field);
	}

	final void loadBandPrecip() {
		ParamRange bandPrecipIndex = Optional.ofNullable(model).map(ElementItem::getBandPrecip)
				.orElse(null);
		String label = Optional.ofNullable(bandPrecipIndex)
				.map(ParamRange::getValueText).orElse("");
		String field = Optional.ofNullable(bandPrecipIndex)
				.map(ParamRange::toString).orElse("");

		bandPrecipLabel.setValue(label);
		bandPrecipField.setValue(field);
	}

	final void loadInitSwe() {
		ParamRange value = Optional.ofNullable(model).map(TempIndexSnow::getInitSwe)
				.orElse(null);
		String label = Optional.ofNullable(value).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		initSweLabel.setValue(label);
		initSweField.setValue(field);
	}

	final void loadInitCc() {
		ParamRange value = Optional.ofNullable(model).map(TempIndexSnow::getInitCc)
				.orElse(null);
		String label = Optional.ofNullable(value).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		initCcLabel.setValue(label);
		initCcField.setValue(field);
	}

	final void loadInitLw() {
		ParamRange value = Optional.ofNullable(model).map(TempIndexSnow::getInitLw)
				.orElse(null);
		String label = Optional.ofNullable(value).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		initLwLabel.setValue(label);
		initLwField.setValue(field);
	}

	final void loadInitCcAti() {
		ParamRange value = Optional.ofNullable(model).map(TempIndexSnow::getInitCcAti)
				.orElse(null);
		String label = Optional.ofNullable(value).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		initCcAtiLabel.setValue(label);
		initCcAtiField.setValue(field);
	}

	final void loadInitMelt() {
		ParamRange value = Optional.ofNullable(model).map(TempIndexSnow::getInitMelt)
				.orElse(null);
		String label = Optional.ofNullable(value).map(ParamRange::getValueText)
				.orElse("");
		String field = Optional.ofNullable(value).map(ParamRange::toString)
				.orElse("");

		initMeltLabel.setValue(label);
		initMeltField.setValue(field);
	}
	/**
	 * Flattens eight rows of three into 24 components, in the order percent, elev, bandPrecip,
	 * initSwe, initCc, initLw, initCcAti, initMelt.
	 */
	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		list.addAll(List.of(percentRow()));
		list.addAll(List.of(elevRow()));
		list.addAll(List.of(bandPrecipRow()));
		list.addAll(List.of(initSweRow()));
		list.addAll(List.of(initCcRow()));
		list.addAll(List.of(initLwRow()));
		list.addAll(List.of(initCcAtiRow()));
		list.addAll(List.of(initMeltRow()));
		return list.toArray(Component[]::new);
	}

	/**
	 * The third component of each row comes from ComponentFactory.create() and is new on every
	 * getComponents call.
	 */
	private Component[] percentRow() {
		return new Component[] { percentLabel, percentField,
				ComponentFactory.create() };
	}

	private Component[] elevRow() {
		return new Component[] { elevLabel, elevField,
				ComponentFactory.create() };
	}

	private Component[] bandPrecipRow() {
		return new Component[] { bandPrecipLabel, bandPrecipField,
				ComponentFactory.create() };
	}

	private Component[] initSweRow() {
		return new Component[] { initSweLabel, initSweField,
				ComponentFactory.create() };
	}

	private Component[] initCcRow() {
		return new Component[] { initCcLabel, initCcField,
				ComponentFactory.create() };
	}

	private Component[] initLwRow() {
		return new Component[] { initLwLabel, initLwField,
				ComponentFactory.create() };
	}

	private Component[] initCcAtiRow() {
		return new Component[] { initCcAtiLabel, initCcAtiField,
				ComponentFactory.create() };
	}

	private Component[] initMeltRow() {
		return new Component[] { initMeltLabel, initMeltField,
				ComponentFactory.create() };
	}

	/**
	 * Writes all eight fields back in the same order as the rows are laid out.
	 */
	@Override
	public void save() {
		savePercent();
		saveElev();
		saveBandPrecip();
		saveInitSwe();
		saveInitCc();
		saveInitLw();
		saveInitCcAti();
		saveInitMelt();

	}

	/**
	 * The field text is read even when the model is null; only the setter call is skipped then.
	 * The text goes to the model as typed, with no parsing here.
	 */
	private void savePercent() {
		String percent = percentField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setPercent(percent));
	}

	private void saveElev() {
		String elev = elevField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setElev(elev));

	}

	private void saveBandPrecip() {
		String bandPrecip = bandPrecipField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setBandPrecip(bandPrecip));
	}

	private void saveInitSwe() {
		String initSwe = initSweField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setInitSwe(initSwe));
	}

	private void saveInitCc() {
		String initCc = initCcField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setInitCc(initCc));
	}

	private void saveInitLw() {
		String initLw = initLwField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setInitLw(initLw));
	}

	private void saveInitCcAti() {
		String initCcAti = initCcAtiField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setInitCcAti(initCcAti));
	}

	/**
	 * An empty field passes the empty string, which the setter receives like any other text.
	 */
	private void saveInitMelt() {
		String initMelt = initMeltField.getText();
		Optional.ofNullable(model).ifPresent(t -> t.setInitMelt(initMelt));
	}
}
