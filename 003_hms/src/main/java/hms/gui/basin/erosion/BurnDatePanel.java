package hms.gui.basin.erosion;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.BurnDateParameterListener;
import hms.model.basin.erosion.BurnDateParameters;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.data.DataComparators;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * GUI subpanel for defining burn area and relief. Also lists the date of the fire
 * event.
 * <p>
 * Shows the enumerated fields from {@link BurnDateParameters}.
 */
class BurnDatePanel extends ErosionMethodPanel {

    /** Data model. */
    private BurnDateParameters model;
    
    /** Listen for changes to the underlying model. */
    private BurnDateParameterListener listener;
    
    /** Listen for changes in the {@link ReliefBurnPanel}. */
    private final PropertyChangeListener changeListener = e -> fireRefresh();
    
    /** Subpanels for individual portions of the model. */
    private ReliefBurnPanel reliefPanel;
        
    /** Labels. */
    private LabeledField burnDateLabel;
    
    /** Editable fields. */
    private NumberField burnDateField;
    
    /**
     * Constructor.
     * 
     * @param basinModel the element whose erosion parameters are edited
     */
    BurnDatePanel(final Subbasin2 basinModel) {
        final ErosionModelBase base = basinModel.getErosionModel();
        // The model and its listener exist only when the erosion model is a BurnDateParameters.
        // Otherwise both stay null, and dispose() skips the listener.
        if (base instanceof BurnDateParameters) {
            this.model = (BurnDateParameters) base;
            this.listener = createListener();
        }
        // The relief subpanel is built whatever the erosion model type is.
        initSubpanels(basinModel);
    }
    
    private BurnDateParameterListener createListener() {
        return new BurnDateListener(this, model);
    }
    
    @Override
    public void dispose() {
        if (null != reliefPanel) {
            // Disposing the subpanel unregisters its own model listener, and removing
            // changeListener stops its refresh events.
            reliefPanel.dispose();
            reliefPanel.removePropertyChangeListener(changeListener);
        }
        
        if (null != listener) {
            listener.unregister();
        }
    }
    
    /** Instantiate the subpanels. */
    private void initSubpanels(final Subbasin2 basinModel) {
        createReliefPanel(basinModel);
        initBurnDate();
    }
    
    /** Create the {@link ReliefBurnPanel}. */
    private void createReliefPanel(final Subbasin2 basinModel) {
        reliefPanel = new ReliefBurnPanel(basinModel);
        // Any property change from the subpanel triggers fireRefresh() on this panel.
        reliefPanel.addPropertyChangeListener(changeListener);
    }
    
    /** Create the fire date field. */
    private void initBurnDate() {
        final String labelText = Messages.getString("EUSGS_BurnDate_L"); //NON-NLS
        final String tooltipText = Messages.getString("EUSGS_BurnDate_TT"); //NON-NLS
        burnDateLabel = new LabeledField(labelText, true);
        burnDateLabel.setToolTipText(tooltipText);
        burnDateField = new NumberField(Units.DEFAULT.getFormat());
        updateBurnDate();
    }
    
    /** 
     * {@inheritDoc}  
     */
    @Override
    public void updateFields() {
        // The subpanel's rows come first in the layout, so they are refreshed first.
        reliefPanel.updateFields();
        updateBurnDate();
    }
    
    /** Update the fire date field from the model. */
    final void updateBurnDate() {
        final HecTime date = model.getBurnDate();
        // An undefined date shows as an empty field. Otherwise it is formatted with
        // Comparators.formatDate.
        final String text= date.isDefined()? DataComparators.formatDate(date) : ""; //NON-NLS
        burnDateField.setValue(text);
    }
    
    /** 
     * {@inheritDoc}  
     */
    @Override
    public Component[] getEditorComponents() {
    	final List<Component> list = new ArrayList<>();
        
        // Relief and burn area rows come before the burn date row, giving nine components in all.
        list.addAll(List.of(reliefPanel.getEditorComponents()));
        list.addAll(List.of(burnDateLabel, burnDateField, ComponentFactory.createFiller()));
        
        return list.toArray(Component[]::new);
    }

    /** {@inheritDoc}  */
    @Override
    public void applyChanges() {
        // Relief and burn area are written before the burn date.
        reliefPanel.applyChanges();
        applyBurnDate();
    }

    /** Apply changes to the fire date field. */
    private void applyBurnDate() {
        final String text = burnDateField.getText();
        model.setBurnDate(text);
    }
    
    /** 
     * {@inheritDoc}  
     */
    @Override
    public boolean isModified() {
        final boolean reliefModified = reliefPanel.isModified();
        return (reliefModified || burnDateField.isModified());
    }
    
}
