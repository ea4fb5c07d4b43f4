/*
 * Edits whether the reservoir capacity is updated, plus one row for each GrainDepositionShape
 * value. The constructor creates two model listeners and then the widgets. refresh pulls model
 * values into the combo box and every row, apply pushes them back, and dispose detaches both
 * listeners. Picking a value in the combo box writes the flag to the model at once. It then fires
 * a "Refresh" property change to whatever registered through addChangeListener.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.MethodComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.SedimentSettings;
import hms.model.basin.SedimentSettingsListener;
import hms.model.basin.reservoir.SedimentListener;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.sediment.GrainType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit/view panel for the dynamic reservoir capacity method.
 */
class DynamicCapacityPanel implements ComponentEditor, Editable, ComponentProvider, Applicable,
													Disposable
{
	/**
	 * Package-visible model that this panel reads and writes, also handed to the capacity
	 * listener.
	 */
	final SedimentMethod reservoir;
	private final SedimentListener capacityListener;
	private final SedimentSettingsListener methodListener;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private LabeledField dynamicCapacityField;
	private MethodComboBox methodCombo;
	/**
	 * Filled in GrainDepositionShape enum order, which fixes both the display order and which row
	 * refreshGrain finds first.
	 */
	private final List<DepositionShapeRow> rows = new ArrayList<>();

	public DynamicCapacityPanel(SedimentMethod reservoir)
	{
		this.reservoir = reservoir;
		this.capacityListener = createListener();
		// The method listener watches the reservoir's rating data settings, not the reservoir
		// itself.
		this.methodListener = createMethodListener(reservoir.getRatingData());

		initComponents();
	}

	private SedimentListener createListener()
	{
		return new DepositionBoundaryListener(this, reservoir);
	}

	private SedimentSettingsListener createMethodListener(SedimentSettings settings)
	{
		return new DepositionModelListener(this, settings);
	}

	private void initComponents()
	{
		initMethodFields();

		// Each row gets this panel so it can call back into it.
		for(GrainDepositionShape shape : GrainDepositionShape.values())
			rows.add(new DepositionShapeRow(this, shape));

		// Loads model values into the combo box and every row once they all exist.
		refresh();
	}

	private void initMethodFields()
	{
		String label = Messages.getString("RSB_DynamicReservoirCapacityMethod_L");
		String toolTip = Messages.getString("RSB_DynamicReservoirCapacityMethod_TT");

		dynamicCapacityField = new LabeledField(label, false);
		dynamicCapacityField.setToolTipText(toolTip);

		methodCombo = new MethodComboBox();
		// The stored flag is selected before the action listener is attached, so this first
		// selection neither writes to the model nor fires a refresh.
		refreshMethod();

		// A selection writes the flag immediately, not only on apply, and then fires "Refresh".
		// PorosityPanel shows its row only while this flag is true, so writing the flag first
		// means anyone re-querying rows sees the new value.
		methodCombo.addActionListener(event -> {
			applyMethod();
			fireRefresh();
		});
	}

	@Override
	public void refresh()
	{
		refreshMethod();

		for(DepositionShapeRow row : rows)
			row.loadValue();
	}

	final void refreshMethod()
	{
		// Maps the boolean model flag to the combo's ENABLED or DISABLED name; applyMethod does
		// the reverse.
		String method = reservoir.isUpdateReservoirCapacity()
				? MethodComboBox.ENABLED
				: MethodComboBox.DISABLED;

		methodCombo.setSelectedName(method);
	}

	/**
	 * Reloads every row, as the grade scale the rows show under changed.
	 */
	void refreshGrades()
	{
		for(DepositionShapeRow row : rows)
			row.loadValue();
	}

	/**
	 * Reloads only the first row, in enum order, whose shape has this grain type; if no row
	 * matches, nothing happens.
	 */
	void refreshGrain(GrainType grainType)
	{
		rows.stream()
				.filter(row -> row.shape.grainType == grainType)
				.findFirst()
				.ifPresent(DepositionShapeRow::loadValue);
	}

	@Override
	public Component[] getInputComponents()
	{
		// Components come in row order: the method row's three components first, then each row's
		// components in list order.
		List<Component> list = new ArrayList<>(List.of(methodRow()));

		for(DepositionShapeRow row : rows)
			list.addAll(List.of(row.getComponents()));

		return list.toArray(Component[]::new);
	}

	private Component[] methodRow()
	{
		return new Component[] {dynamicCapacityField, methodCombo, ComponentFactory.createSpacer()};
	}

	@Override
	public void apply()
	{
		// The capacity flag is written before the rows are saved.
		applyMethod();

		for(DepositionShapeRow row : rows)
			row.saveValue();
	}

	private void applyMethod()
	{
		String method = methodCombo.getSelectedName();

		// Any selected name other than ENABLED clears the flag; getSelectedName must not return
		// null, since equals is called on it.
		boolean updateCapacity = method.equals(MethodComboBox.ENABLED);
		reservoir.setUpdateReservoirCapacity(updateCapacity);
	}

	@Override
	public boolean isModified()
	{
		// Only the rows count here; the combo's choice is already written to the model by its
		// action listener.
		for(DepositionShapeRow row : rows)
			if(row.isModified())
				return true;

		return false;
	}

	@Override
	public void dispose()
	{
		// Rows are dropped first, so a later refresh or apply has no rows to touch.
		rows.clear();

		if(capacityListener != null)
			capacityListener.detach();

		if(methodListener != null)
			methodListener.detach();
	}

	@Override
	public void addChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removeChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Old and new values are both null, and PropertyChangeSupport only suppresses events whose old
	 * and new values are equal and non-null, so every call reaches the listeners.
	 */
	void fireRefresh()
	{
		changeSupport.firePropertyChange("Refresh", null, null);
	}
}
