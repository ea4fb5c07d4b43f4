/*
 * Each band row pair is built once here and kept in step with the band through a controller made
 * in the constructor: the fields are filled from the band at the start, each change callback
 * refills only its own field, save pushes all three field texts back, and dispose detaches the
 * controller so later band changes no longer reach this panel.
 */
package hms.gui.snowcomponent;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widget.NumberField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.SnowMethod.BandItem;
import hms.model.basin.SnowMethod.TempIndexSnowController;
import hms.model.data.Units;

import java.awt.Component;
import java.util.Optional;

/**
 * Editor of an elevation band that keeps no snow state of its own: its share of the subbasin
 * area, its elevation and its precipitation index, three rows of label, field and filler. save
 * writes the field texts to the band; a change made in the band reloads its row.
 */
public class BandItemPanel extends SnowBandComponent {

	private final BandItem model;
	private final TempIndexSnowController controller;

	private final LabeledField percentLabel;
	private final NumberField percentField;
	private final LabeledField elevLabel;
	private final NumberField elevField;
	private final LabeledField bandPrecipLabel;
	private final NumberField bandPrecipField;

	public BandItemPanel(BandItem model) {
		this.model = model;
		percentLabel = new LabeledField(Messages.get("TempIndex_Percent_L"), true);
		percentLabel.setToolTipText(Messages.get("TempIndex_Percent_TT"));
		percentField = new NumberField(Units.DEFAULT.getFormat());
		elevLabel = new LabeledField(Messages.get("TempIndex_Elev_L"), true);
		elevLabel.setToolTipText(Messages.get("TempIndex_Elev_TT"));
		elevField = new NumberField(Units.DEFAULT.getFormat());
		bandPrecipLabel = new LabeledField(Messages.get("TempIndex_BandPrecipIndex_L"));
		bandPrecipLabel.setToolTipText(Messages.get("TempIndex_BandPrecipIndex_TT"));
		bandPrecipField = new NumberField(Units.DEFAULT.getFormat());
		// Each callback ignores the value it is passed and rereads the band, so the field always
		// shows what the band holds rather than what the event carried.
		controller = new TempIndexSnowController(model) {
			@Override
			public void onPercentChanged(ParamRange value) {
				load(percentField, model.getPercent());
			}

			@Override
			public void onElevChanged(ParamRange value) {
				load(elevField, model.getElev());
			}

			@Override
			public void onBandPrecipChanged(ParamRange value) {
				load(bandPrecipField, model.getBandPrecip());
			}
		};
		// Runs after the fields and controller exist, so the panel starts showing the band's
		// current values.
		loadValues();
	}

	@Override
	public void loadValues() {
		load(percentField, model.getPercent());
		load(elevField, model.getElev());
		load(bandPrecipField, model.getBandPrecip());
	}

	/**
	 * A missing value shows as an empty field instead of the text "null"; a band with no elevation
	 * set gives a blank elevation field.
	 */
	private static void load(NumberField field, ParamRange value) {
		field.setValue(Optional.ofNullable(value).map(ParamRange::toString).orElse(""));
	}

	@Override
	public Component[] getComponents() {
		// The order matters: each band row is exactly label, field, filler, giving nine components
		// for three rows.
		return new Component[] {
				percentLabel, percentField, ComponentFactory.create(),
				elevLabel, elevField, ComponentFactory.create(),
				bandPrecipLabel, bandPrecipField, ComponentFactory.create() };
	}

	@Override
	public void save() {
		// The raw field texts are handed over unparsed; turning them into values is left to the
		// band.
		model.setPercent(percentField.getText());
		model.setElev(elevField.getText());
		model.setBandPrecip(bandPrecipField.getText());
	}

	@Override
	public void dispose() {
		// Without this the controller would keep refilling the fields of a panel no longer shown.
		controller.dispose();
	}
}
