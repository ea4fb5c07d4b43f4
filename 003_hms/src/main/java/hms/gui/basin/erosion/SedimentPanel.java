/*
 * Edits five total load sediment parameters of a subbasin's erosion model: total load scaling,
 * mobility, erodibility, roughness and adaptation. The constructor keeps the model only if the
 * erosion model implements SedimentParameters, creates a SedimentPanelListener so model changes
 * flow back through the update methods, and builds a label and NumberField per parameter.
 * getEditorComponents returns each parameter as a label, field and filler triple. applyChanges
 * pushes each field's text to the model, and isModified reports whether any field was edited.
 * dispose must be called to detach the listener.
 */
package hms.gui.basin.erosion;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.erosion.SedimentParameterListener;
import hms.model.basin.erosion.SedimentParameters;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * GUI subpanel for editing the total load sediment parameters.
 * <p>
 * Lists the enumerated fields from {@link SedimentParameters}.
 */
class SedimentPanel extends ErosionMethodPanel {
    /**
     * Stays null when the subbasin's erosion model does not implement SedimentParameters; each
     * update method checks for that before reading.
     */
    private SedimentParameters model;
    
	/**
	 * Created in the constructor and released in dispose(); it calls the package-private update
	 * methods when the model reports a change.
	 */
	private final SedimentParameterListener listener;
    
    /**
     * Each parameter pairs a LabeledField caption, given a tooltip, with a NumberField that uses
     * the default units format.
     */
    private LabeledField totalLoadScalingLabel;
    private NumberField totalLoadScalingField;
    
    private LabeledField mobilityLabel;
    private NumberField mobilityField;
    
    private LabeledField erodibilityLabel;
    private NumberField erodibilityField;
    
    private LabeledField roughnessLabel;
    private NumberField roughnessField;
    
    private LabeledField adaptationLabel;
    private NumberField adaptationField;
    
    /**
     * The cast is guarded by instanceof, so an erosion model of another kind leaves model null
     * instead of throwing ClassCastException.
     */
    SedimentPanel(final Subbasin2 model) {
        final ErosionModelBase base = model.getErosionModel();
        if (base instanceof SedimentParameters) {
            this.model = (SedimentParameters) base;
        }
        // Must follow the assignment above so the listener is bound to the cast model rather than
        // an unset field; initFields then loads each field from the model as it creates it.
        listener = createListener();
        initFields();
    }
    
    private SedimentParameterListener createListener() {
        return new SedimentPanelListener(this, model);
    }
    
    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // After unregistering, model changes no longer reach this panel's fields, so call this
        // before discarding the panel.
        if (listener != null) listener.unregister();
    }
    
    /** Create the individual fields. */
    private void initFields() {
        // This order does not set the layout; row order comes from getEditorComponents. Each init
        // method creates its label and field and then loads the current model value.
        initTotalLoadScaling();
        initMobility();
        initErodibility();
        initRoughness();
        initAdaptation();
    }
    
    /** Create the total load scaling field. */
    private void initTotalLoadScaling() {
        // Label and tooltip texts are looked up by key through Messages.
        final String labelText = Messages.getString("ETST_TotalLoadScalingFactor_L"); //NON-NLS
        final String tooltipText = Messages.getString("ETST_TotalLoadScalingFactor_TT"); //NON-NLS
        totalLoadScalingLabel = new LabeledField(labelText, true);
        totalLoadScalingLabel.setToolTipText(tooltipText);
        totalLoadScalingField = new NumberField(Units.DEFAULT.getFormat());
        // The update call must come after the field is constructed, since it writes into
        // totalLoadScalingField.
        updateTotalLoadScaling();
    }
    
    /** Create the mobility field. */
    private void initMobility() {
        final String labelText = Messages.getString("ETST_MobilityFactor_L"); //NON-NLS
        final String tooltipText = Messages.getString("ETST_MobilityFactor_TT"); //NON-NLS
        mobilityLabel = new LabeledField(labelText, true);
        mobilityLabel.setToolTipText(tooltipText);
        mobilityField = new NumberField(Units.DEFAULT.getFormat());
        updateMobility();
    }
    
    /** Create the erodibility field. */
    private void initErodibility() {
        final String labelText = Messages.getString("ETST_ErodibilityCoefficient_L"); //NON-NLS
        final String tooltipText = Messages.getString("ETST_ErodibilityCoefficient_TT"); //NON-NLS
        erodibilityLabel = new LabeledField(labelText, true);
        erodibilityLabel.setToolTipText(tooltipText);
        erodibilityField = new NumberField(Units.DEFAULT.getFormat());
        updateErodibility();
    }
    
    /** Create the roughness field. */
    private void initRoughness() {
        final String labelText = Messages.getString("ETST_SedimentTotalRoughnessFactor_L"); //NON-NLS
        final String tooltipText = Messages.getString("ETST_SedimentTotalRoughnessFactor_TT"); //NON-NLS
        roughnessLabel = new LabeledField(labelText, true);
        roughnessLabel.setToolTipText(tooltipText);
        roughnessField = new NumberField(Units.DEFAULT.getFormat());
        updateRoughness();
    }
    
    /** Create the adaptation field. */
    private void initAdaptation() {
        final String labelText = Messages.getString("ETST_AdaptationCoefficient_L"); //NON-NLS
        final String tooltipText = Messages.getString("ETST_AdaptationCoefficient_TT"); //NON-NLS
        adaptationLabel = new LabeledField(labelText, true);
        adaptationLabel.setToolTipText(tooltipText);
        adaptationField = new NumberField(Units.DEFAULT.getFormat());
        updateAdaptation();
    }
    
    /** {@inheritDoc} */
    @Override
    public void updateFields() {
        // Rereads all five values from the model, overwriting whatever text is shown in the
        // fields, including unapplied edits.
        updateTotalLoadScaling();
        updateMobility();
        updateErodibility();
        updateRoughness();
        updateAdaptation();
    }
    
    /** Update the total load scaling field from the model. */
    final void updateTotalLoadScaling() {
        // With no SedimentParameters model the method returns and the field text is left
        // unchanged.
        if (model == null) return;
        final ParamRange factor = model.getTotalLoadScaling();
        // An undefined ParamRange shows as an empty field instead of its toString text.
        final String text = factor.isDefined()?factor.toString():""; //NON-NLS
        totalLoadScalingField.setValue(text);
    }
    
    /** Update the mobility field from the model. */
    final void updateMobility() {
        // Follows the same null guard and empty-for-undefined rule as updateTotalLoadScaling; this
        // method and the next two are package-private and final so SedimentPanelListener can call
        // them.
        if (model == null) return;
        final ParamRange factor = model.getMobility();
        final String text = factor.isDefined()?factor.toString():""; //NON-NLS
        mobilityField.setValue(text);
    }
    
    /** Update the erodibility field from the model. */
    final void updateErodibility() {
        if (model == null) return;
        final ParamRange factor = model.getErodibility();
        final String text = factor.isDefined()?factor.toString():""; //NON-NLS
        erodibilityField.setValue(text);
    }
    
    /** Update the roughness field from the model. */
    final void updateRoughness() {
        if (model == null) return;
        final ParamRange factor = model.getRoughness();
        final String text = factor.isDefined()?factor.toString():""; //NON-NLS
        roughnessField.setValue(text);
    }
    
    /** Update the adaptation field from the model. */
    private void updateAdaptation() {
        // Unlike the other four update methods this one is private, so within the shown code it
        // runs from initAdaptation and updateFields.
        if (model == null) return;
        final ParamRange factor = model.getAdaptation();
        final String text = factor.isDefined()?factor.toString():""; //NON-NLS
        adaptationField.setValue(text);
    }
    
    /** {@inheritDoc} */
    @Override
    public Component[] getEditorComponents() {
    	// Builds the rows in a fixed order (total load scaling, mobility, erodibility, roughness,
    	// adaptation), giving fifteen components: five rows of label, field and filler.
    	final List<Component> list = new ArrayList<>();
    	
    	list.addAll(List.of(totalLoadScalingComponents()));
    	list.addAll(List.of(mobilityComponents()));
    	list.addAll(List.of(erodibilityComponents()));
    	list.addAll(List.of(roughnessComponents()));
    	list.addAll(List.of(adaptationComponents()));
    	
    	return list.toArray(Component[]::new);
    }
    
    /**
     * Each call creates a fresh filler from ComponentFactory while reusing the same label and
     * field objects, so a rebuilt layout shows the existing widgets with their current text.
     */
    private Component[] totalLoadScalingComponents() {
    	return new Component[] {
                totalLoadScalingLabel,
                totalLoadScalingField,
                ComponentFactory.createFiller() };
    }
    
    private Component[] mobilityComponents() {
    	return new Component[] {
                mobilityLabel,
                mobilityField,
                ComponentFactory.createFiller() };
    }
    
    private Component[] erodibilityComponents() {
    	return new Component[] {
                erodibilityLabel,
                erodibilityField,
                ComponentFactory.createFiller() };
    }
    
    private Component[] roughnessComponents() {
    	return new Component[] {
                roughnessLabel,
                roughnessField,
                ComponentFactory.createFiller() };
    }
    
    private Component[] adaptationComponents() {
    	return new Component[] {
                adaptationLabel,
                adaptationField,
                ComponentFactory.createFiller() };
    }
    
    /** {@inheritDoc} */
    @Override
    public void applyChanges() {
            // Writes every field back to the model in row order, whether or not that field was
            // edited.
            applyTotalLoadScaling();
            applyMobility();
            applyErodibility();
            applyRoughness();
            applyAdaptation();
    }
    
    /** Apply changes to the total load scaling field. */
    private void applyTotalLoadScaling() {
        // The panel does no parsing; the raw field text is handed to the model setter.
        final String eText = totalLoadScalingField.getText();
        model.setTotalLoadScaling(eText);
    }
    
    /** Apply changes to the mobility field. */
    private void applyMobility() {
        final String eText = mobilityField.getText();
        model.setMobility(eText);
    }
    
    /** Apply changes to the erodibility field. */
    private void applyErodibility() {
        final String eText = erodibilityField.getText();
        model.setErodibility(eText);
    }
    
    /** Apply changes to the roughness field. */
    private void applyRoughness() {
        final String eText = roughnessField.getText();
        model.setRoughness(eText);
    }
    
    /** Apply changes to the adaptation field. */
    private void applyAdaptation() {
        final String aText = adaptationField.getText();
        model.setAdaptation(aText);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isModified() {
        // Short-circuits at the first edited field; for example, an edit to mobility alone returns
        // true without checking erodibility, roughness or adaptation.
        return (totalLoadScalingField.isModified() || mobilityField.isModified() ||
        		erodibilityField.isModified() || roughnessField.isModified() || adaptationField.isModified());
    }
}
