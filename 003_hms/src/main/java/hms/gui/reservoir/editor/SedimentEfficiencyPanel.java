/*
 * Edits trap efficiency for six grain classes, clay through boulder, then embeds a dynamic
 * capacity panel and a porosity panel on the same trap. Each refresh method reads one class's
 * ParamRange, putting its units on the label and its text in the input; each apply method writes
 * the input text back. Cobble and boulder are shown, applied and checked for changes only when the
 * gradation method is a GradedSediment, and all three places use that same test.
 * SedimentEfficiencyModelListener keeps single fields in step with the model after construction.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.reservoir.EfficiencyListener;
import hms.model.basin.reservoir.SedimentTrap;
import hms.model.basin.sediment.GradedSediment;
import hms.model.basin.sediment.GrainType;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Edit/view panel for the sediment trap efficiency of each grain class.
 */
class SedimentEfficiencyPanel extends SedimentMethodEditor
{
	private final SedimentTrap reservoir;
	private LabeledField clayField;
	private NumberField clayInput;
	private LabeledField siltField;
	private NumberField siltInput;
	private LabeledField sandField;
	private NumberField sandInput;
	private LabeledField gravelField;
	private NumberField gravelInput;
	private LabeledField cobbleField;
	private NumberField cobbleInput;
	private LabeledField boulderField;
	private NumberField boulderInput;
	private DynamicCapacityPanel dynamicCapacityPanel;
	private PorosityPanel porosityPanel;
	/**
	 * Not final because dispose clears it after detaching, making a second dispose a no-op.
	 */
	private EfficiencyListener modelListener;

	SedimentEfficiencyPanel(SedimentTrap reservoir)
	{
		this.reservoir = reservoir;

		initComponents();
		// The listener is attached only after every field exists, so any callback finds built
		// widgets.
		modelListener = createListener();
	}

	private EfficiencyListener createListener()
	{
		return new SedimentEfficiencyModelListener(this, reservoir);
	}

	@Override
	public void dispose()
	{
		if(modelListener != null)
		{
			modelListener.detach();
			modelListener = null;
		}
	}

	private void initComponents()
	{
		initClay();
		initSilt();
		initSand();
		initGravel();
		initCobble();
		initBoulder();
		createDynamicCapacityPanel();
		createPorosityPanel();
	}

	private void initClay()
	{
		clayField = new LabeledField(Messages.getString("RSE_ClayEfficiency_L"), true);
		clayField.setToolTipText(Messages.getString("RSE_ClayEfficiency_TT"));
		clayInput = new NumberField(Units.DEFAULT.getFormat());
		refreshClay();
	}

	private void initSilt()
	{
		siltField = new LabeledField(Messages.getString("RSE_SiltEfficiency_L"), true);
		siltField.setToolTipText(Messages.getString("RSE_SiltEfficiency_TT"));
		siltInput = new NumberField(Units.DEFAULT.getFormat());
		refreshSilt();
	}

	private void initSand()
	{
		sandField = new LabeledField(Messages.getString("RSE_SandEfficiency_L"), true);
		sandField.setToolTipText(Messages.getString("RSE_SandEfficiency_TT"));
		sandInput = new NumberField(Units.DEFAULT.getFormat());
		refreshSand();
	}

	private void initGravel()
	{
		gravelField = new LabeledField(Messages.getString("RSE_GravelEfficiency_L"), true);
		gravelField.setToolTipText(Messages.getString("RSE_GravelEfficiency_TT"));
		gravelInput = new NumberField(Units.DEFAULT.getFormat());
		refreshGravel();
	}

	private void initCobble()
	{
		cobbleField = new LabeledField(Messages.getString("RSE_CobbleEfficiency_L"), true);
		cobbleField.setToolTipText(Messages.getString("RSE_CobbleEfficiency_TT"));
		cobbleInput = new NumberField(Units.DEFAULT.getFormat());
		refreshCobble();
	}

	private void initBoulder()
	{
		boulderField = new LabeledField(Messages.getString("RSE_BoulderEfficiency_L"), true);
		boulderField.setToolTipText(Messages.getString("RSE_BoulderEfficiency_TT"));
		boulderInput = new NumberField(Units.DEFAULT.getFormat());
		refreshBoulder();
	}

	private void createDynamicCapacityPanel()
	{
		dynamicCapacityPanel = new DynamicCapacityPanel(reservoir);
		// Child change events are forwarded through the inherited changeListener.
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
		refreshClay();
		refreshSilt();
		refreshSand();
		refreshGravel();
		refreshCobble();
		refreshBoulder();
		dynamicCapacityPanel.refresh();
		porosityPanel.refresh();
	}

	final void refreshClay()
	{
		// A null reservoir yields an empty Optional, so both the label units and the value text
		// become empty; the other five refresh methods follow the same pattern.
		Optional<ParamRange> efficiency = Optional.ofNullable(reservoir)
				.map(reservoir -> reservoir.getEfficiency(GrainType.CLAY));

		String value =
				efficiency.map(ParamRange::toString).orElse("");

		String editValue =
				efficiency.map(ParamRange::getUnits).orElse("");

		clayField.setUnits(editValue);
		clayInput.setValueText(value);
	}

	final void refreshSilt()
	{
		Optional<ParamRange> efficiency = Optional.ofNullable(reservoir)
				.map(reservoir -> reservoir.getEfficiency(GrainType.SILT));

		String value =
				efficiency.map(ParamRange::toString).orElse("");

		String editValue =
				efficiency.map(ParamRange::getUnits).orElse("");

		siltField.setUnits(editValue);
		siltInput.setValueText(value);
	}

	final void refreshSand()
	{
		Optional<ParamRange> efficiency = Optional.ofNullable(reservoir)
				.map(reservoir -> reservoir.getEfficiency(GrainType.SAND));

		String value =
				efficiency.map(ParamRange::toString).orElse("");

		String editValue =
				efficiency.map(ParamRange::getUnits).orElse("");

		sandField.setUnits(editValue);
		sandInput.setValueText(value);
	}

	final void refreshGravel()
	{
		Optional<ParamRange> efficiency = Optional.ofNullable(reservoir)
				.map(reservoir -> reservoir.getEfficiency(GrainType.GRAVEL));

		String value =
				efficiency.map(ParamRange::toString).orElse("");

		String editValue =
				efficiency.map(ParamRange::getUnits).orElse("");

		gravelField.setUnits(editValue);
		gravelInput.setValueText(value);
	}

	final void refreshCobble()
	{
		Optional<ParamRange> efficiency = Optional.ofNullable(reservoir)
				.map(reservoir -> reservoir.getEfficiency(GrainType.COBBLE));

		String value =
				efficiency.map(ParamRange::toString).orElse("");

		String editValue =
				efficiency.map(ParamRange::getUnits).orElse("");

		cobbleField.setUnits(editValue);
		cobbleInput.setValueText(value);
	}

	final void refreshBoulder()
	{
		Optional<ParamRange> efficiency = Optional.ofNullable(reservoir)
				.map(reservoir -> reservoir.getEfficiency(GrainType.BOULDER));

		String value =
				efficiency.map(ParamRange::toString).orElse("");

		String editValue =
				efficiency.map(ParamRange::getUnits).orElse("");

		boulderField.setUnits(editValue);
		boulderInput.setValueText(value);
	}

	@Override
	public Component[] getInputComponents()
	{
		List<Component> list = new ArrayList<>();

		// Rows are added as label, input and spacer triples: 12 own components, or 18 when cobble
		// and boulder are included.
		Collections.addAll(list, clayRow());
		Collections.addAll(list, siltRow());
		Collections.addAll(list, sandRow());
		Collections.addAll(list, gravelRow());

		// cobble and boulder classes are only used with graded sediment
		if(reservoir.getGradationMethod() instanceof GradedSediment)
		{
			Collections.addAll(list, cobbleRow());
			Collections.addAll(list, boulderRow());
		}

		// Child rows follow regardless of gradation.
		Collections.addAll(list, dynamicCapacityPanel.getInputComponents());
		Collections.addAll(list, porosityPanel.getInputComponents());

		return list.toArray(Component[]::new);
	}

	private Component[] clayRow()
	{
		return new Component[] {clayField, clayInput, ComponentFactory.createSpacer()};
	}

	private Component[] siltRow()
	{
		return new Component[] {siltField, siltInput, ComponentFactory.createSpacer()};
	}

	private Component[] sandRow()
	{
		return new Component[] {sandField, sandInput, ComponentFactory.createSpacer()};
	}

	private Component[] gravelRow()
	{
		return new Component[] {gravelField, gravelInput, ComponentFactory.createSpacer()};
	}

	private Component[] cobbleRow()
	{
		return new Component[] {cobbleField, cobbleInput, ComponentFactory.createSpacer()};
	}

	private Component[] boulderRow()
	{
		return new Component[] {boulderField, boulderInput, ComponentFactory.createSpacer()};
	}

	@Override
	public void apply()
	{
		// These four classes are always written; cobble and boulder keep their model values unless
		// the gradation is GradedSediment.
		applyClay();
		applySilt();
		applySand();
		applyGravel();

		if(reservoir.getGradationMethod() instanceof GradedSediment)
		{
			applyCobble();
			applyBoulder();
		}

		// The capacity flag and deposition rows are written before porosity.
		dynamicCapacityPanel.apply();
		porosityPanel.apply();
	}

	private void applyClay()
	{
		// The input text goes to the model unparsed; a null reservoir makes this a no-op.
		String efficiency = clayInput.getText();

		Optional.ofNullable(reservoir).ifPresent(reservoir -> {
			reservoir.setEfficiency(GrainType.CLAY, efficiency);
		});
	}

	private void applySilt()
	{
		String efficiency = siltInput.getText();
		Optional.ofNullable(reservoir).ifPresent(reservoir -> {
			reservoir.setEfficiency(GrainType.SILT, efficiency);
		});
	}

	private void applySand()
	{
		String efficiency = sandInput.getText();
		Optional.ofNullable(reservoir).ifPresent(reservoir -> {
			reservoir.setEfficiency(GrainType.SAND, efficiency);
		});
	}

	private void applyGravel()
	{
		String efficiency = gravelInput.getText();
		Optional.ofNullable(reservoir).ifPresent(reservoir -> {
			reservoir.setEfficiency(GrainType.GRAVEL, efficiency);
		});
	}

	private void applyCobble()
	{
		String efficiency = cobbleInput.getText();
		Optional.ofNullable(reservoir).ifPresent(reservoir -> {
			reservoir.setEfficiency(GrainType.COBBLE, efficiency);
		});
	}

	private void applyBoulder()
	{
		String efficiency = boulderInput.getText();
		Optional.ofNullable(reservoir).ifPresent(reservoir -> {
			reservoir.setEfficiency(GrainType.BOULDER, efficiency);
		});
	}

	@Override
	public boolean isModified()
	{
		// Every check runs without short-circuiting. Cobble and boulder stay false unless
		// GradedSediment is in use, so edits in their hidden inputs are not reported.
		boolean dynamicCapacityModified = dynamicCapacityPanel.isModified();
		boolean porosityModified = porosityPanel.isModified();
		boolean clayModified = clayInput.isModified();
		boolean siltModified = siltInput.isModified();
		boolean sandModified = sandInput.isModified();
		boolean gravelModified = gravelInput.isModified();
		boolean cobbleModified = false;
		boolean boulderModified = false;

		if(reservoir.getGradationMethod() instanceof GradedSediment)
		{
			cobbleModified = cobbleInput.isModified();
			boulderModified = boulderInput.isModified();
		}

		return clayModified || siltModified || sandModified || gravelModified || cobbleModified
				|| boulderModified || dynamicCapacityModified || porosityModified;
	}
}
