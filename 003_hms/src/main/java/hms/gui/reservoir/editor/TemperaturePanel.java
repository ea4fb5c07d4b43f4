/*
 * Edits how reservoir temperature is given. A method combo chooses between a gage and an average
 * value, and getInputComponents shows only the gage row or only the temperature row to match the
 * combo's current selection. The dynamic capacity and porosity panels follow, sharing the same
 * reservoir. Changing the method fires a refresh through the inherited fireRefresh without writing
 * to the model, so the choice reaches the model only on apply. Model changes come back through
 * TemperatureModelListener.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.gui.button.GageButton;
import hms.gui.combo.AverageOrSpecifiedComboBox;
import hms.gui.combo.GageComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.reservoir.ReservoirTemperature;
import hms.model.basin.reservoir.ReservoirTemperatureListener;
import hms.model.data.Units;
import hms.model.data.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit/view panel for reservoir temperature methods.
 */
public class TemperaturePanel extends SedimentMethodEditor
{
	private final ReservoirTemperature reservoir;
	private final ReservoirTemperatureListener temperatureListener;
	private LabeledField methodField;
	private AverageOrSpecifiedComboBox methodBox;
	private LabeledField temperatureField;
	private NumberField temperatureInput;
	private LabeledField gageField;
	private GageComboBox gageSelector;
	private GageButton gageButton;
	private DynamicCapacityPanel dynamicCapacityPanel;
	private PorosityPanel porosityPanel;

	TemperaturePanel(ReservoirTemperature reservoir)
	{
		this.reservoir = reservoir;
		this.temperatureListener = createListener();

		initComponents();
	}

	private ReservoirTemperatureListener createListener()
	{
		return new TemperatureModelListener(this, reservoir);
	}

	private void initComponents()
	{
		initMethodFields();
		initTemperatureFields();
		initGageFields();
		createDynamicCapacityPanel();
		createPorosityPanel();
	}

	private void initMethodFields()
	{
		String label = Messages.getString("RSV_TemperatureMethod_L");
		String toolTip = Messages.getString("RSV_TemperatureMethod_TT");

		methodField = new LabeledField(label, false);
		methodField.setToolTipText(toolTip);

		methodBox = new AverageOrSpecifiedComboBox();
		refreshMethod();

		// Unlike DynamicCapacityPanel's combo, this one only notifies; the model is written later
		// by applyMethod.
		methodBox.addActionListener(event -> fireRefresh());
	}

	private void initTemperatureFields()
	{
		String label = Messages.getString("RSV_AverageTemperature_L");
		String toolTip = Messages.getString("RSV_AverageTemperature_TT");

		temperatureField = new LabeledField(label, true);
		temperatureField.setToolTipText(toolTip);
		temperatureInput = new NumberField(Units.DEFAULT.getFormat());

		refreshTemperature();
	}

	private void initGageFields()
	{
		String label = Messages.getString("RSV_TemperatureGage_L");
		String toolTip = Messages.getString("RSV_TemperatureGage_TT");
		String buttonToolTip = Messages.getString("RSV_TemperatureGage_Button_TT");

		gageField = new LabeledField(label, true);
		gageField.setToolTipText(toolTip);
		// The selector lists temperature gages, and the button is bound to it.
		gageSelector = new GageComboBox(GageType.TEMPERATURE_GAGE);
		gageButton = new GageButton(gageSelector);
		gageButton.setToolTipText(buttonToolTip);

		refreshGage();
	}

	private void createDynamicCapacityPanel()
	{
		dynamicCapacityPanel = new DynamicCapacityPanel(reservoir);
		dynamicCapacityPanel.addChangeListener(changeListener);
	}

	private void createPorosityPanel()
	{
		porosityPanel = new PorosityPanel(reservoir);
		porosityPanel.addChangeListener(changeListener);
	}

	@Override
	public void refresh()
	{
		refreshMethod();
		refreshTemperature();
		refreshGage();

		if(dynamicCapacityPanel != null)
			dynamicCapacityPanel.refresh();

		if(porosityPanel != null)
			porosityPanel.refresh();
	}

	final void refreshMethod()
	{
		// The combo mirrors the model's specified flag.
		boolean specified = reservoir.isTemperatureSpecified();
		methodBox.setSpecified(specified);
	}

	final void refreshTemperature()
	{
		String temperatureValue = this.temperatureValue();
		temperatureField.setUnits(temperatureValue);

		String text = reservoir.getAverageTemperature().toString();
		temperatureInput.setValueText(text);
	}

	final void refreshGage()
	{
		String gage = reservoir.getTemperatureGage();
		gageSelector.setSelectedName(gage);
	}

	@Override
	public Component[] getInputComponents()
	{
		// Own rows are the method triple plus either the gage triple or the temperature triple, so
		// six components always come before the children's.
		List<Component> list = new ArrayList<>(List.of(methodRow()));

		// Reads the combo's current selection, not the model, so an unapplied choice already
		// changes the rows shown.
		if(methodBox.isSpecified())
			list.addAll(List.of(gageRow()));
		else
			list.addAll(List.of(temperatureRow()));

		list.addAll(List.of(dynamicCapacityRows()));
		list.addAll(List.of(porosityPanelRows()));

		return list.toArray(Component[]::new);
	}

	private Component[] methodRow()
	{
		return new Component[] {methodField, methodBox, ComponentFactory.createSpacer()};
	}

	private Component[] temperatureRow()
	{
		return new Component[] {temperatureField, temperatureInput, ComponentFactory.createSpacer()};
	}

	private Component[] gageRow()
	{
		return new Component[] {gageField, gageSelector, gageButton};
	}

	private Component[] dynamicCapacityRows()
	{
		return dynamicCapacityPanel.getInputComponents();
	}

	private Component[] porosityPanelRows()
	{
		return porosityPanel.getInputComponents();
	}

	@Override
	public void apply()
	{
		applyMethod();
		// Temperature and gage are both written whichever is shown, so the hidden one keeps its
		// edited value.
		applyTemperature();
		applyGage();
		applyDynamicCapacity();
		applyPorosity();
	}

	private void applyMethod()
	{
		boolean specified = methodBox.isSpecified();
		reservoir.setTemperatureSpecified(specified);
	}

	private void applyTemperature()
	{
		String text = this.temperatureInput.getText();
		reservoir.setAverageTemperature(text);
	}

	private void applyGage()
	{
		String gage = gageSelector.getSelectedName();
		// A null selection is stored as an empty string.
		reservoir.setTemperatureGage(gage == null ? "" : gage);
	}

	private void applyDynamicCapacity()
	{
		if(dynamicCapacityPanel != null)
			dynamicCapacityPanel.apply();
	}

	private void applyPorosity()
	{
		if(porosityPanel != null)
			porosityPanel.apply();
	}

	@Override
	public boolean isModified()
	{
		// Stops at the first modified widget and checks both temperature and gage whatever the
		// method.
		return methodBox.isModified() || temperatureInput.isModified() || gageSelector.isModified()
				|| dynamicCapacityPanel.isModified() || porosityPanel.isModified();
	}

	@Override
	public void dispose()
	{
		// Disposes the gage selector, then the children, then detaches the temperature listener.
		if(gageSelector != null)
			gageSelector.dispose();

		if(dynamicCapacityPanel != null)
		{
			dynamicCapacityPanel.dispose();
			dynamicCapacityPanel.removeChangeListener(changeListener);
		}

		if(porosityPanel != null)
		{
			porosityPanel.dispose();
			porosityPanel.removeChangeListener(changeListener);
		}

		if(temperatureListener != null)
			temperatureListener.detach();
	}

	/**
	 * Returns the units of the average temperature, which refreshTemperature puts on the label.
	 */
	private String temperatureValue()
	{
		return reservoir.getAverageTemperature().getUnits();
	}
}
