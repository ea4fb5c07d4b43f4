package hms.gui.basin.erosion;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.ErosionParameterListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Control panel for editing relief and burn area.
 * <p>
 * This is an internal subpanel of the {@link BurnDatePanel}.
 */
class ReliefBurnPanel extends ErosionMethodPanel {
    
	/**
	 * Set only when the erosion model implements ReliefBurnSource; otherwise it stays null.
	 */
	private ReliefBurnSource reliefSource;
    
	private final ErosionParameterListener listener;
    
	private LabeledField reliefLabel;
	private NumberField reliefField;
    
	private LabeledField burnAreaLabel;
	private NumberField burnAreaField;
    
	ReliefBurnPanel(final Subbasin2 model) {
		final ErosionModelBase base = model.getErosionModel();
		// The listener is bound to the erosion model whatever its type, and is created before
		// reliefSource is assigned.
		listener = createListener(base);
        
		if (base instanceof ReliefBurnSource) {
			reliefSource = (ReliefBurnSource) base;
		}
        
		// The field init steps read reliefSource, so the cast must come first.
		initComponents();
	}
    
	private ErosionParameterListener createListener(final ErosionModelBase base) {
		return new ReliefBurnListener(this, base);
	}
    
	/**
	 * Clean up the listeners, etc. so the panel can be removed for garbage
	 * collection.
	 */
	@Override
	public void dispose() {
		if (listener != null)
			listener.unregister();
	}
    
	private void initComponents() {
		initRelief();
		initBurnArea();
	}
    
	private void initRelief() {
		final String labelText = Messages.getString("EUSGS_EA_Relief_L"); //NON-NLS
		final String tooltipText = Messages.getString("EUSGS_EA_Relief_TT"); //NON-NLS
		reliefLabel = new LabeledField(labelText, true);
		reliefLabel.setToolTipText(tooltipText);
        
		reliefField = new NumberField(Units.DEFAULT.getFormat());
		updateRelief();
	}
    
	private void initBurnArea() {
		final String labelText = Messages.getString("EUSGS_EA_BurnArea_L"); //NON-NLS
		final String tooltipText = Messages.getString("EUSGS_EA_BurnArea_TT"); //NON-NLS
		burnAreaLabel = new LabeledField(labelText, true);
		burnAreaLabel.setToolTipText(tooltipText);
        
		burnAreaField = new NumberField(Units.DEFAULT.getFormat());
		updateBurnArea();
	}
    
	@Override
	public void updateFields() {
		updateRelief();
		updateBurnArea();
	}
    
	/** Update the relief field and its units from the model. */
	final void updateRelief() {
		final ParamRange relief = reliefSource.getRelief();
        
		// An undefined relief shows as an empty field.
		final String text = relief.isDefined()?relief.toString():""; //NON-NLS
		reliefField.setValue(text);
        
		// The units go on the label, so a change of units in the model updates the label together
		// with the value.
		final String units = relief.getUnits();
		reliefLabel.setUnits(units);
	}
    
	/** Update the burn area field and its units from the model. */
	final void updateBurnArea() {
		final ParamRange area = reliefSource.getBurnArea();
		final String text = area.isDefined()?area.toString():""; //NON-NLS
		burnAreaField.setValue(text);
        
		final String units = area.getUnits();
		burnAreaLabel.setUnits(units);
	}
    
	@Override
	public Component[] getEditorComponents() {
		final List<Component> list = new ArrayList<>();
        
		// Two rows of label, field and filler give six components for the three-column layout.
		list.addAll(List.of(reliefLabel, reliefField, ComponentFactory.createFiller()));
		list.addAll(List.of(burnAreaLabel, burnAreaField, ComponentFactory.createFiller()));
        
		return list.toArray(Component[]::new);
	}
    
	@Override
	public void applyChanges() {
		applyRelief();
		applyBurnArea();
	}
    
	/** Apply user changes to the relief field. */
	private void applyRelief() {
		final String eText = reliefField.getText();
		// The raw text is handed to the source for parsing, and the returned int is not used here.
		this.reliefSource.setRelief(eText);
	}
    
	/** Apply user changes to the burn area field. */
	private void applyBurnArea() {
		final String aText = burnAreaField.getText();
		reliefSource.setBurnArea(aText);
	}
    
	@Override
	public boolean isModified() {
		return (reliefField.isModified() || burnAreaField.isModified());
	}
    
}
