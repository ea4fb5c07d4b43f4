/*
 * Edits the infiltration limiter's initial rate and percent gage. The constructor builds the two
 * labelled rows and fills them from the model. A LimiterRateListener then refreshes each row when
 * the limiter reports a change, apply writes both rows back, and dispose unregisters that
 * listener. The gage row is a searchable combo of the project's percent gages plus a none entry,
 * and an empty gage name and the none entry map to each other in both directions.
 */
package hms.gui.infiltration;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.TextField;
import hms.model.basin.surface.InfiltrationLimiter;
import hms.model.basin.surface.LimiterRateListener;
import hms.model.data.DataGage;
import hms.model.data.FieldLimits;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits an InfiltrationLimiter as two label and field rows: the initial rate and the percent gage
 * that scales it over time. The limiter's change events refresh the rows; apply() writes both back.
 */
public class InfiltrationLimiterPanel extends InfiltrationLimitPanel {

	private final InfiltrationLimiter model;
	/**
	 * Created last in the constructor and kept registered on the limiter until dispose unregisters
	 * it.
	 */
	private final LimiterRateListener listener;

	private final LabeledField rateLabel;
	private final TextField rateField;
	private final LabeledField gageLabel;
	private final SearchableComboBox<String> gageChooser;

	public InfiltrationLimiterPanel(InfiltrationLimiter limiter) {
		this.model = limiter;
		this.rateLabel = new LabeledField(Messages.get("ILMPL_InitialRate_L"), true);
		this.rateLabel.setToolTipText(Messages.get("ILMPL_InitialRate_TT"));
		this.rateField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		this.gageLabel = new LabeledField(Messages.get("ILMPL_PercentGage_L"), true);
		this.gageLabel.setToolTipText(Messages.get("ILMPL_PercentGage_TT"));
		this.gageChooser = new SearchableComboBox<>();
		// These run before the listener exists, so the first values come from these direct calls
		// rather than from change events.
		refreshRate();
		refreshGage();
		this.listener = new LimiterRateListener(limiter) {
			@Override
			public void onRateChanged(ParamRange rate) {
				refreshRate();
			}

			@Override
			public void onGageChanged(String name) {
				refreshGage();
			}
		};
	}

	final void refreshRate() {
		ParamRange rate = this.model.getRate();
		this.rateLabel.setText(Messages.get("ILMPL_InitialRate_L"));
		this.rateField.setValue(rate.toString());
	}

	/** The percent gages of the project, with none first; the limiter's gage selected. */
	final void refreshGage() {
		List<String> names = new ArrayList<>();
		names.add(SearchableComboBox.NONE);
		// With no series store the combo offers only the none entry, yet a stored gage name is
		// still passed to setSelectedItem below.
		if (ModelRegistry.getSeriesStore() != null) {
			for (DataGage gage : ModelRegistry.getSeriesStore().getGages(GageType.PERCENT)) {
				names.add(gage.getName());
			}
		}
		this.gageChooser.setItems(names);
		String name = this.model.getGageName();
		this.gageChooser.setSelectedItem(name == null || name.isEmpty() ? SearchableComboBox.NONE : name);
	}

	@Override
	public Component[] components() {
		return new Component[] {
				this.rateLabel, this.rateField, ComponentFactory.spacer(),
				this.gageLabel, this.gageChooser, ComponentFactory.spacer(),
		};
	}

	@Override
	public void apply() {
		this.model.setRateText(this.rateField.getText());
		String name = (String) this.gageChooser.getSelectedItem();
		// A null selection or the none entry clears the gage to an empty name, which refreshGage
		// turns back into none.
		this.model.setGageName(name == null || SearchableComboBox.NONE.equals(name) ? "" : name);
	}

	@Override
	public void dispose() {
		this.listener.unregister();
	}
}
