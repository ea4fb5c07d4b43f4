/*
 * Edits reservoir inflow parameters: a read-only method combo, annual inflow volume, capacity
 * elevation and constants A and B. Below them sit a dynamic capacity panel and a porosity panel
 * built on the same reservoir. Model values come in through the refresh methods, which run at
 * construction and when InflowModelListener reports a change. apply writes them back as text. Both
 * child panels forward their change events through the inherited changeListener, and dispose
 * detaches the children and the model listener.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.gui.combo.AverageOrSpecifiedComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.reservoir.ReservoirInflow;
import hms.model.basin.reservoir.ReservoirInflowListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit/view panel for the reservoir inflow method.
 */
public class InflowPanel extends SedimentMethodEditor
{
	private final ReservoirInflow reservoir;
	private final ReservoirInflowListener reservoirListener;

	private LabeledField inflowMethodField;
	private AverageOrSpecifiedComboBox inflowMethodBox;
	private LabeledField annualInflowVolumeField;
	private NumberField annualInflowVolumeInput;
	private LabeledField capacityElevationField;
	private NumberField capacityElevationInput;
	private LabeledField constantAField;
	private NumberField constantAInput;
	private LabeledField constantBField;
	private NumberField constantBInput;
	/**
	 * Child editors share this reservoir; their rows follow this panel's own rows, and refresh,
	 * apply and isModified are passed on to them.
	 */
	private DynamicCapacityPanel capacityPanel;
	private PorosityPanel porosityPanel;

	InflowPanel(ReservoirInflow reservoir)
	{
		this.reservoir = reservoir;
		this.reservoirListener = createListener();

		initComponents();
	}

	private ReservoirInflowListener createListener()
	{
		return new InflowModelListener(this, reservoir);
	}

	private void initComponents()
	{
		initInflowMethodFields();
		initAnnualInflowVolumeFields();
		initCapacityElevationFields();
		initConstantAFields();
		initConstantBFields();
		createCapacityPanel();
		createPorosityPanel();
	}

	private void initInflowMethodFields()
	{
		String label = Messages.getString("RSB_AnnualInflowVolumeMethod_L");
		String toolTip = Messages.getString("RSB_AnnualInflowVolumeMethod_TT");

		inflowMethodField = new LabeledField(label, false);
		inflowMethodField.setToolTipText(toolTip);

		inflowMethodBox = new AverageOrSpecifiedComboBox();
		// The combo is shown disabled, and neither refresh nor apply touch it, so this panel never
		// sends its selection to the model.
		inflowMethodBox.setEnabled(false);
	}

	private void initAnnualInflowVolumeFields()
	{
		String label = Messages.getString("RSB_AnnualInflowVolume_L");
		String toolTip = Messages.getString("RSB_AnnualInflowVolume_TT");

		annualInflowVolumeField = new LabeledField(label, true);
		annualInflowVolumeField.setToolTipText(toolTip);
		annualInflowVolumeInput = new NumberField(Units.DEFAULT.getFormat());

		// Loads units and value text from the model as soon as the input exists.
		refreshAnnualInflowVolume();
	}

	private void initCapacityElevationFields()
	{
		String label = Messages.getString("RSB_Capacity_Elevation_L");
		String toolTip = Messages.getString("RSB_Capacity_Elevation_TT");

		capacityElevationField = new LabeledField(label, true);
		capacityElevationField.setToolTipText(toolTip);
		capacityElevationInput = new NumberField(Units.DEFAULT.getFormat());

		refreshCapacityElevation();
	}

	private void initConstantAFields()
	{
		String label = Messages.getString("RSB_Constant_A_L");
		String toolTip = Messages.getString("RSB_Constant_A_TT");

		constantAField = new LabeledField(label, true);
		constantAField.setToolTipText(toolTip);
		constantAInput = new NumberField(Units.DEFAULT.getFormat());

		refreshConstantA();
	}

	private void initConstantBFields()
	{
		String label = Messages.getString("RSB_Constant_B_L");
		String toolTip = Messages.getString("RSB_Constant_B_TT");

		constantBField = new LabeledField(label, true);
		constantBField.setToolTipText(toolTip);
		constantBInput = new NumberField(Units.DEFAULT.getFormat());

		refreshConstantB();
	}

	private void createCapacityPanel()
	{
		capacityPanel = new DynamicCapacityPanel(reservoir);
		// Passing the child's events to the inherited changeListener lets a capacity flag toggle
		// reach whoever listens to this panel.
		capacityPanel.addChangeListener(changeListener);
	}

	private void createPorosityPanel()
	{
		porosityPanel = new PorosityPanel(reservoir);
		porosityPanel.addChangeListener(changeListener);
	}

	@Override
	public void refresh()
	{
		refreshAnnualInflowVolume();
		refreshCapacityElevation();
		refreshConstantA();
		refreshConstantB();
		// Children are refreshed after this panel's own fields.
		capacityPanel.refresh();
		porosityPanel.refresh();
	}

	final void refreshAnnualInflowVolume()
	{
		// The label shows the ParamRange's units while the input shows its toString text.
		String volume = annualInflowVolumeValue();
		annualInflowVolumeField.setUnits(volume);

		String volumeText = reservoir.getAnnualInflowVolume().toString();
		annualInflowVolumeInput.setValueText(volumeText);
	}

	final void refreshCapacityElevation()
	{
		String elevation = capacityElevationValue();
		capacityElevationField.setUnits(elevation);

		String elevationText = reservoir.getCapacityElevation().toString();
		capacityElevationInput.setValueText(elevationText);
	}

	/**
	 * Constants A and B have no units; only their value text is refreshed.
	 */
	final void refreshConstantA()
	{
		String constantA = reservoir.getConstantA().toString();
		constantAInput.setValueText(constantA);
	}

	final void refreshConstantB()
	{
		String constantB = reservoir.getConstantB().toString();
		constantBInput.setValueText(constantB);
	}

	@Override
	public Component[] getInputComponents()
	{
		// Each of the five own rows is a triple of label, input and spacer, giving 15 components
		// ahead of the children's.
		List<Component> list = new ArrayList<>();

		list.addAll(List.of(inflowMethodRow()));
		list.addAll(List.of(annualInflowVolumeRow()));
		list.addAll(List.of(capacityElevationRow()));
		list.addAll(List.of(constantARow()));
		list.addAll(List.of(constantBRow()));
		list.addAll(List.of(capacityPanelRows()));
		list.addAll(List.of(porosityPanelRows()));

		return list.toArray(Component[]::new);
	}

	private Component[] inflowMethodRow()
	{
		return new Component[] {inflowMethodField, inflowMethodBox, ComponentFactory.createSpacer()};
	}

	private Component[] annualInflowVolumeRow()
	{
		return new Component[] {annualInflowVolumeField, annualInflowVolumeInput,
				ComponentFactory.createSpacer()};
	}

	private Component[] capacityElevationRow()
	{
		return new Component[] {capacityElevationField, capacityElevationInput,
				ComponentFactory.createSpacer()};
	}

	private Component[] constantARow()
	{
		return new Component[] {constantAField, constantAInput, ComponentFactory.createSpacer()};
	}

	private Component[] constantBRow()
	{
		return new Component[] {constantBField, constantBInput, ComponentFactory.createSpacer()};
	}

	private Component[] capacityPanelRows()
	{
		return capacityPanel.getInputComponents();
	}

	private Component[] porosityPanelRows()
	{
		return porosityPanel.getInputComponents();
	}

	@Override
	public void apply()
	{
		// Values go to the reservoir as raw text, so parsing happens in its setters; the children
		// are applied after this panel's own fields.
		applyAnnualInflowVolume();
		applyCapacityElevation();
		applyConstantA();
		applyConstantB();
		applyCapacityPanel();
		applyPorosityPanel();
	}

	private void applyAnnualInflowVolume()
	{
		String text = annualInflowVolumeInput.getText();
		reservoir.setAnnualInflowVolume(text);
	}

	private void applyCapacityElevation()
	{
		String text = capacityElevationInput.getText();
		reservoir.setCapacityElevation(text);
	}

	private void applyConstantA()
	{
		String text = constantAInput.getText();
		reservoir.setConstantA(text);
	}

	private void applyConstantB()
	{
		String text = constantBInput.getText();
		reservoir.setConstantB(text);
	}

	private void applyCapacityPanel()
	{
		if(capacityPanel != null)
			capacityPanel.apply();
	}

	private void applyPorosityPanel()
	{
		if(porosityPanel != null)
			porosityPanel.apply();
	}

	@Override
	public boolean isModified()
	{
		// Stops at the first modified widget and includes the disabled method combo.
		return inflowMethodBox.isModified() || annualInflowVolumeInput.isModified()
				|| capacityElevationInput.isModified() || constantAInput.isModified()
				|| constantBInput.isModified() || capacityPanel.isModified()
				|| porosityPanel.isModified();
	}

	@Override
	public void dispose()
	{
		// Each child detaches its own listeners before this panel stops hearing its events; the
		// inflow listener is detached last.
		if(capacityPanel != null)
		{
			capacityPanel.dispose();
			capacityPanel.removeChangeListener(changeListener);
		}

		if(porosityPanel != null)
		{
			porosityPanel.dispose();
			porosityPanel.removeChangeListener(changeListener);
		}

		if(reservoirListener != null)
			reservoirListener.detach();
	}

	/**
	 * Returns the units of the annual inflow volume, which refreshAnnualInflowVolume puts on the
	 * label.
	 */
	private String annualInflowVolumeValue()
	{
		return reservoir.getAnnualInflowVolume().getUnits();
	}

	/**
	 * Returns the units of the capacity elevation for its label.
	 */
	private String capacityElevationValue()
	{
		return reservoir.getCapacityElevation().getUnits();
	}
}
