/*
 * Edits a BurnInfiltrationLimit as six label and field rows: burn date, percent burned, initial
 * rate, maximum rate, rain intensity threshold and dry duration. A BurnInfiltrationModelListener
 * calls the package-private refresh methods on model changes, and each refresh re-reads one value
 * from the model. apply() writes all six fields back in row order, converting the burn date text
 * to a LocalDate. dispose() unregisters the listener through BurnModels.
 */
package hms.gui.infiltration;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParamRange;
import hms.util.Formatter;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.TextField;
import hms.model.basin.surface.BurnInfiltrationLimit;
import hms.model.basin.surface.BurnModelListener;
import hms.model.basin.surface.BurnModels;
import hms.model.data.FieldLimits;

import java.awt.Component;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The panel for BurnInfiltrationLimit
 * 
 * @see BurnInfiltrationLimit
 */
public class BurnInfiltrationPanel extends InfiltrationLimitPanel {

	private final BurnInfiltrationLimit model;
	/**
	 * Kept so dispose() can unregister it; the parent surface panels reach dispose() through
	 * GuiListener.
	 */
	private final BurnModelListener listener;

	private LabeledField burnDateLabel;
	private TextField burnDateField;

	private LabeledField percentBurnLabel;
	private TextField percentBurnField;

	private LabeledField initialRateLabel;
	private TextField initialRateField;

	private LabeledField maximumRateLabel;
	private TextField maximumRateField;

	private LabeledField rainThresholdLabel;
	private TextField rainThresholdField;

	private LabeledField dryDurationLabel;
	private TextField dryDurationField;

	public BurnInfiltrationPanel(BurnInfiltrationLimit limit) {
		this.model = limit;
		this.listener = createListener();
		buildComponents();
	}

	private BurnModelListener createListener() {
		return new BurnInfiltrationModelListener(this, model);
	}

	@Override
	public void dispose() {
		Optional.ofNullable(this.listener).ifPresent(BurnModels::unregister);
	}

	/**
	 * Each builder creates its widgets and then fills them from the model; components() later
	 * emits the rows in this same order.
	 */
	private void buildComponents() {
		buildBurnDate();
		buildPercentBurn();
		buildInitialRate();
		buildMaximumRate();
		buildRainThreshold();
		buildDryDuration();
	}

	private void buildBurnDate() {
		this.burnDateLabel = new LabeledField(Messages.get("ILMPL_BurnDate_L"), true);
		this.burnDateLabel.setToolTipText(Messages.get("ILMPL_BurnDate_TT"));
		// The date field takes text, not a number: its text comes from Formatter.format and is
		// parsed by HecTime.
		this.burnDateField = new TextField(FieldLimits.TEXT.formatter());
		refreshBurnDate();
	}

	private void buildPercentBurn() {
		this.percentBurnLabel = new LabeledField(Messages.get("ILMPL_PercentBurn_L"), true);
		this.percentBurnLabel.setToolTipText(Messages.get("ILMPL_PercentBurn_TT"));
		this.percentBurnField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshPercentBurn();
	}

	private void buildInitialRate() {
		this.initialRateLabel = new LabeledField(Messages.get("ILMPL_InitialRate_L"), true);
		this.initialRateLabel.setToolTipText(Messages.get("ILMPL_InitialRate_TT"));
		this.initialRateField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshInitialRate();
	}

	private void buildMaximumRate() {
		this.maximumRateLabel = new LabeledField(Messages.get("ILMPL_MaximumRate_L"), true);
		this.maximumRateLabel.setToolTipText(Messages.get("ILMPL_MaximumRate_TT"));
		this.maximumRateField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshMaximumRate();
	}

	private void buildRainThreshold() {
		this.rainThresholdLabel = new LabeledField(Messages.get("ILMPL_RainIntenThres_L"), true);
		this.rainThresholdLabel.setToolTipText(Messages.get("ILMPL_RainIntenThres_TT"));
		this.rainThresholdField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshRainThreshold();
	}

	private void buildDryDuration() {
		this.dryDurationLabel = new LabeledField(Messages.get("ILMPL_DryDuration_L"), true);
		this.dryDurationLabel.setToolTipText(Messages.get("ILMPL_DryDuration_TT"));
		this.dryDurationField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshDryDuration();
	}

	/**
	 * Refresh the BurnDate row
	 */
	final void refreshBurnDate() {
		// Only the field is set; the burn date label text is never changed here. A null date gives
		// an empty field.
		String value = Optional.ofNullable(this.model.getBurnDate()).map(Formatter::format).orElse("");
		this.burnDateField.setValue(value);
	}

	/**
	 * Refresh the PercentBurn row
	 */
	final void refreshPercentBurn() {
		var percentBurn = this.model.getPercentBurn();
		// A null value gives an empty label and an empty field; the same holds in the four refresh
		// methods that follow.
		String label = Optional.ofNullable(percentBurn).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(percentBurn).map(ParamRange::toString).orElse("");
		this.percentBurnLabel.setValue(label);
		this.percentBurnField.setValue(text);
	}

	/**
	 * Refresh the InitialRate row
	 */
	final void refreshInitialRate() {
		var initialRate = this.model.getInitialRate();
		String label = Optional.ofNullable(initialRate).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(initialRate).map(ParamRange::toString).orElse("");
		this.initialRateLabel.setValue(label);
		this.initialRateField.setValue(text);
	}

	/**
	 * Refresh the MaximumRate row
	 */
	final void refreshMaximumRate() {
		var maximumRate = this.model.getMaximumRate();
		String label = Optional.ofNullable(maximumRate).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(maximumRate).map(ParamRange::toString).orElse("");
		this.maximumRateLabel.setValue(label);
		this.maximumRateField.setValue(text);
	}

	/**
	 * Refresh the RainThreshold row
	 */
	final void refreshRainThreshold() {
		var rainThreshold = this.model.getRainThreshold();
		String label = Optional.ofNullable(rainThreshold).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(rainThreshold).map(ParamRange::toString).orElse("");
		this.rainThresholdLabel.setValue(label);
		this.rainThresholdField.setValue(text);
	}

	/**
	 * Refresh the DryDuration row
	 */
	final void refreshDryDuration() {
		var dryDuration = this.model.getDryDuration();
		String label = Optional.ofNullable(dryDuration).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(dryDuration).map(ParamRange::toString).orElse("");
		this.dryDurationLabel.setValue(label);
		this.dryDurationField.setValue(text);
	}

	private Component[] burnDateRow() {
		return new Component[] {
				this.burnDateLabel,
				this.burnDateField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] percentBurnRow() {
		return new Component[] {
				this.percentBurnLabel,
				this.percentBurnField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] initialRateRow() {
		return new Component[] {
				this.initialRateLabel,
				this.initialRateField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] maximumRateRow() {
		return new Component[] {
				this.maximumRateLabel,
				this.maximumRateField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] rainThresholdRow() {
		return new Component[] {
				this.rainThresholdLabel,
				this.rainThresholdField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] dryDurationRow() {
		return new Component[] {
				this.dryDurationLabel,
				this.dryDurationField,
				ComponentFactory.spacer(),
		};
	}

	@Override
	public Component[] components() {
		var components = new ArrayList<Component>();
		components.addAll(List.of(burnDateRow()));
		components.addAll(List.of(percentBurnRow()));
		components.addAll(List.of(initialRateRow()));
		components.addAll(List.of(maximumRateRow()));
		components.addAll(List.of(rainThresholdRow()));
		components.addAll(List.of(dryDurationRow()));
		return components.toArray(Component[]::new);
	}

	@Override
	public void apply() {
		applyBurnDate();
		applyPercentBurn();
		applyInitialRate();
		applyMaximumRate();
		applyRainThreshold();
		applyDryDuration();
	}

	private void applyBurnDate() {
		String text = this.burnDateField.getText();
		// The text is parsed by HecTime and only the date part is kept; any time of day in the
		// text is dropped.
		LocalDate date = new HecTime(text).getLocalDateTime().toLocalDate();
		this.model.setBurnDate(date);
	}

	private void applyPercentBurn() {
		String text = this.percentBurnField.getText();
		// The raw text is passed on, and parsing is left to the model's setter; the same holds for
		// the remaining rows.
		this.model.setPercentBurn(text);
	}

	private void applyInitialRate() {
		String text = this.initialRateField.getText();
		this.model.setInitialRate(text);
	}

	private void applyMaximumRate() {
		String text = this.maximumRateField.getText();
		this.model.setMaximumRate(text);
	}

	private void applyRainThreshold() {
		String text = this.rainThresholdField.getText();
		this.model.setRainThreshold(text);
	}

	private void applyDryDuration() {
		String text = this.dryDurationField.getText();
		this.model.setDryDuration(text);
	}
}
