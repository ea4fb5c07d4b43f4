/*
 * Edits the deposition porosity of a sediment method as one labeled number field.
 * getInputComponents offers the row only while the method updates reservoir capacity, a flag that
 * DynamicCapacityPanel's combo writes. Which components appear therefore depends on that flag at
 * the moment of the call. PorosityModelListener keeps the text in step with the model until
 * dispose detaches it.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.reservoir.SedimentListener;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Edit/view panel for the deposition porosity.
 */
class PorosityPanel extends SedimentMethodEditor
{
	private LabeledField porosityField;
	private NumberField porosityInput;
	private final SedimentMethod reservoir;
	private SedimentListener porosityListener;

	PorosityPanel(SedimentMethod reservoir)
	{
		this.reservoir = reservoir;
		initComponents();

		porosityListener = createListener();
	}

	private SedimentListener createListener()
	{
		return new PorosityModelListener(this, reservoir);
	}

	@Override
	public void dispose()
	{
		if(porosityListener != null)
		{
			porosityListener.detach();
			// Cleared after detaching, so a second dispose does nothing.
			porosityListener = null;
		}
	}

	private void initComponents()
	{
		initFields();
	}

	private void initFields()
	{
		porosityField = new LabeledField(Messages.getString("RSC_DepositionPorosity_L"), true);
		porosityField.setToolTipText(Messages.getString("RSC_DepositionPorosity_TT"));
		porosityInput = new NumberField(Units.DEFAULT.getFormat());

		refreshPorosity();
	}

	@Override
	public void refresh()
	{
		refreshPorosity();
	}

	final void refreshPorosity()
	{
		// A null reservoir or porosity gives empty text instead of failing.
		String porosityText = Optional.ofNullable(reservoir)
				.map(SedimentMethod::getPorosity)
				.map(ParamRange::toString)
				.orElse("");

		porosityInput.setValueText(porosityText);
	}

	@Override
	public Component[] getInputComponents()
	{
		List<Component> list = new ArrayList<>();
		// The list holds either three components or none, depending on hasPorosity.
		Collections.addAll(list, porosityRow());

		return list.toArray(Component[]::new);
	}

	private Component[] porosityRow()
	{
		if(hasPorosity())
			return new Component[] {porosityField, porosityInput, ComponentFactory.createSpacer()};
		else
			return new Component[] {};
	}

	// porosity is only shown while the reservoir capacity is updated
	private boolean hasPorosity()
	{
		return reservoir.isUpdateReservoirCapacity();
	}

	@Override
	public void apply()
	{
		applyPorosity();
	}

	private void applyPorosity()
	{
		// The text is written even while the row is hidden; a null reservoir makes this a no-op.
		String porosity = porosityInput.getText();

		Optional.ofNullable(reservoir).ifPresent(reservoir -> reservoir.setPorosity(porosity));
	}

	@Override
	public boolean isModified()
	{
		return porosityInput.isModified();
	}
}
