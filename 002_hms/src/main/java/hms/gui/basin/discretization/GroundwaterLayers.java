/*
 * Holds an editable copy of a subbasin's groundwater settings for up to three layers and writes it
 * back to the model on apply. The constructor reads the model once into display strings and ints.
 * Setters change only this copy and fire a property change named after the field, whether the call
 * comes from the editor, from setParameter or from the model-side adapters. The isXChanged methods
 * compare the copy with the model's current values, and apply pushes every field into the model,
 * starting with the layer count. Initial method and layer types are stored as localized labels, so
 * they must equal the Messages strings exactly to be recognized.
 */
package hms.gui.basin.discretization;

import hms.InitialType;
import hms.Messages;
import hms.gui.diameter.Descriptors;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.model.BasinChangeListener;
import hms.model.basin.Subbasin2;
import hms.model.basin.groundwater.GroundwaterParameter;
import hms.model.basin.groundwater.GroundwaterSettings;
import hms.model.basin.groundwater.LayerChangeListener;
import hms.model.basin.groundwater.LayerParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Acts both as a discretization row keyed by basin name and as a sink that receives named
 * parameter values as strings.
 */
public class GroundwaterLayers implements DiscretizationItem, ParameterSink {

    private static final Logger LOGGER = Logger.getLogger(GroundwaterLayers.class.getName());


    private final GroundwaterSettings model;
    private final Subbasin2 basin;
    /**
     * Package-visible so ElementNameAdapter can replace it when the subbasin is renamed; getEntry
     * looks up its row by this value.
     */
    String basinName;
    /**
     * Both adapters reach it, directly or through the setters; events carry the setter property
     * names, such as "fraction2", plus "name" from the rename adapter.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Edited layer count: the layer 2 and 3 getters return empty or null while this is below 2 or
     * 3, and apply resizes the model to it.
     */
    private int numberOfLayers;
    /**
     * Holds one of the two localized initial-type labels; it decides which of the flow or rate
     * getters return values and which kind apply writes.
     */
    private String initialMethod;

    /**
     * Per-layer values are kept as the model's toString text; the layer 2 and 3 fields start empty
     * and are filled only if the model has that many layers at construction.
     */
    private String initialFlow1;
    private String initialFlow2 = "";
    private String initialFlow3 = "";

    private String initialRate1;
    private String initialRate2 = "";
    private String initialRate3 = "";

    private String layer1Type;
    private String layer2Type = "";
    private String layer3Type = "";

    private String fraction1;
    private String fraction2 = "";
    private String fraction3 = "";

    private String coefficient1;
    private String coefficient2 = "";
    private String coefficient3 = "";

    /**
     * Layer 2 and 3 step counts default to 1 when those layers do not exist yet.
     */
    private int steps1;
    private int steps2 = 1;
    private int steps3 = 1;

    // Keeps the edited values in sync with changes made to the model
    private final LayerChangeListener layerAdapter;

    /**
     * Kept as a field, like layerAdapter, so the adapter object stays referenced for as long as
     * this editor exists.
     */
    private final BasinChangeListener nameAdapter;

    /**
     * getLayer(1) is read unconditionally, so the model must have at least one layer. Example:
     * with two layers, the layer 1 and 2 fields are filled, layer3Type stays empty and steps3
     * stays 1.
     */
    public GroundwaterLayers(final GroundwaterSettings model) {
        this.model = model;
        this.basin = this.model.getSubbasin();
        this.basinName = this.model.getSubbasin().getName();
        changeSupport = new PropertyChangeSupport(this);
        numberOfLayers = model.getNumberOfLayers();
        // Maps the model's boolean to the matching label so that the later string comparisons
        // work.
        if(model.isInitialFlowPerArea()) {
            initialMethod = Messages.getString("BLR_InitialType_FlowPerArea_L");
        }
        else {
            initialMethod = Messages.getString("BLR_InitialType_Flow_L");
        }
        if(model.getLayer(1).isInterflow()) {
            layer1Type = Messages.getString("Global_LinRes_LayerType_Interflow");
        }
        else {
            layer1Type = Messages.getString("Global_LinRes_LayerType_Baseflow");
        }
        if(numberOfLayers > 1) {
            if(model.getLayer(2).isInterflow()) {
                layer2Type = Messages.getString("Global_LinRes_LayerType_Interflow");
            }
            else {
                layer2Type = Messages.getString("Global_LinRes_LayerType_Baseflow");
            }
        }
        if(numberOfLayers > 2) {
            if(model.getLayer(3).isInterflow()) {
                layer3Type = Messages.getString("Global_LinRes_LayerType_Interflow");
            }
            else {
                layer3Type = Messages.getString("Global_LinRes_LayerType_Baseflow");
            }
        }
        // Each toString result becomes the baseline that the isXChanged methods compare against,
        // so text that is not identical counts as a change.
        this.initialFlow1 = this.model.getLayer(1).getInitialFlow().toString();
        if(numberOfLayers > 1)
            this.initialFlow2 = this.model.getLayer(2).getInitialFlow().toString();
        if(numberOfLayers > 2)
            this.initialFlow3 = this.model.getLayer(3).getInitialFlow().toString();
        this.initialRate1 = this.model.getLayer(1).getInitialRate().toString();
        if(numberOfLayers > 1)
            this.initialRate2 = this.model.getLayer(2).getInitialRate().toString();
        if(numberOfLayers > 2)
            this.initialRate3 = this.model.getLayer(3).getInitialRate().toString();
        this.fraction1 = this.model.getLayer(1).getFraction().toString();
        if(numberOfLayers > 1)
            this.fraction2 = this.model.getLayer(2).getFraction().toString();
        if(numberOfLayers > 2)
            this.fraction3 = this.model.getLayer(3).getFraction().toString();
        this.coefficient1 = this.model.getLayer(1).getCoefficient().toString();
        if(numberOfLayers > 1)
            this.coefficient2 = this.model.getLayer(2).getCoefficient().toString();
        if(numberOfLayers > 2)
            this.coefficient3 = this.model.getLayer(3).getCoefficient().toString();
        this.steps1 = this.model.getLayer(1).getSteps().intValue();
        if(numberOfLayers > 1)
            this.steps2 = this.model.getLayer(2).getSteps().intValue();
        if(numberOfLayers > 2)
            this.steps3 = this.model.getLayer(3).getSteps().intValue();
        // Built last, after every field is set, with this object as owner, so model events come
        // back through the setters.
        layerAdapter = new LayerTypeAdapter(this, this.model);
        nameAdapter = new ElementNameAdapter(this, this.model.getSubbasin());
    }

    @Override
    public String getBasinName() {
        return basinName;
    }

    /**
     * Looks up the row by the current basinName, so after a rename the new name is used.
     */
    @Override
    public EditorRow getEntry() {
        return Descriptors.getRow(basinName);
    }

    public Subbasin2 getBasin() {
        return this.basin;
    }

    public int getNumberOfLayers() {
        return numberOfLayers;
    }

    /**
     * PropertyChangeSupport sends nothing when the old and new values are equal, so setting the
     * same count twice fires only one event; the same holds for every setter here.
     */
    public void setNumberOfLayers(final int numberOfLayers) {
        final int oldNumberOfLayers = this.numberOfLayers;
        this.numberOfLayers = numberOfLayers;
        changeSupport.firePropertyChange("numberOfLayers",oldNumberOfLayers,numberOfLayers);
    }

    /**
     * True when the edited count differs from the model's current count, not from the count read
     * at construction.
     */
    public boolean isLayerCountChanged() {
        return !(numberOfLayers == model.getNumberOfLayers());
    }

    public String getInitialMethod() {
        return initialMethod;
    }

    public void setInitialMethod(final String initialMethod) {
        final String oldInitialMethod = this.initialMethod;
        this.initialMethod = initialMethod;
        changeSupport.firePropertyChange("initialMethod",oldInitialMethod,initialMethod);
    }

    /**
     * Derives the expected label from the model's current flag; an initialMethod that holds
     * neither label counts as changed.
     */
    public boolean isInitialMethodChanged() {
        if(model.isInitialFlowPerArea()) {
            return !initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L"));
        }
        else {
            return !initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L"));
        }
    }

    public String getLayer1Type() {
        return layer1Type;
    }

    public void setLayer1Type(final String layer1Type) {
        final String oldLayer1Type = this.layer1Type;
        this.layer1Type = layer1Type;
        changeSupport.firePropertyChange("layer1Type",oldLayer1Type,layer1Type);
    }

    public boolean isLayer1TypeChanged() {
        if(model.getLayer(1).isInterflow()) {
            return !layer1Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"));
        }
        else {
            return !layer1Type.equals(Messages.getString("Global_LinRes_LayerType_Baseflow"));
        }
    }

    public String getLayer2Type() {
        try {
            return layer2Type;
        }
        catch (NullPointerException e) {
            return "";
        }
    }

    public void setLayer2Type(final String layer2Type) {
        final String oldLayer2Type = this.layer2Type;
        this.layer2Type = layer2Type;
        changeSupport.firePropertyChange("layer2Type",oldLayer2Type,layer2Type);
    }

    /**
     * If the model has no layer 2 and getLayer returns null, isInterflow throws and the catch
     * reports no change.
     */
    public boolean isLayer2TypeChanged() {
        try {
            if (model.getLayer(2).isInterflow()) {
                return !layer2Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"));
            } else {
                return !layer2Type.equals(Messages.getString("Global_LinRes_LayerType_Baseflow"));
            }
        }
        catch (NullPointerException e) {
            return false;
        }
    }

    public String getLayer3Type() {
        try {
            return layer3Type;
        }
        catch (NullPointerException e) {
            return "";
        }
    }

    public void setLayer3Type(final String layer3Type) {
        final String oldLayer3Type = this.layer3Type;
        this.layer3Type = layer3Type;
        changeSupport.firePropertyChange("layer3Type",oldLayer3Type,layer3Type);
    }

    public boolean isLayer3TypeChanged() {
        try {
            if (model.getLayer(3).isInterflow()) {
                return !layer3Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"));
            } else {
                return !layer3Type.equals(Messages.getString("Global_LinRes_LayerType_Baseflow"));
            }
        }
        catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Returns the stored flow only while the flow label is selected, so only the column for the
     * chosen method shows values.
     */
    public String getInitialFlow1() {
        if(initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L"))) {
            return initialFlow1;
        }
        else {
            return "";
        }
    }

    public void setInitialFlow1(final String initialFlow1) {
        final String oldInitialFlow1 = this.initialFlow1;
        this.initialFlow1 = initialFlow1;
        changeSupport.firePropertyChange("initialFlow1",oldInitialFlow1,initialFlow1);
    }

    public boolean isInitialFlow1Changed() {
        LayerParameter layer = model.getLayer(1);
        if (layer != null) {
            return !initialFlow1.equals(layer.getInitialFlow().toString());
        }
        else {
            return false;
        }
    }

    /**
     * Also needs at least two layers; a value stored for a layer that was removed is kept but not
     * shown.
     */
    public String getInitialFlow2() {
        if(initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L")) && numberOfLayers > 1) {
            return initialFlow2;
        }
        else {
            return "";
        }
    }

    public void setInitialFlow2(final String initialFlow2) {
        final String oldInitialFlow2 = this.initialFlow2;
        this.initialFlow2 = initialFlow2;
        changeSupport.firePropertyChange("initialFlow2",oldInitialFlow2,initialFlow2);
    }

    /**
     * When the model has no layer 2, the edit counts as unchanged.
     */
    public boolean isInitialFlow2Changed() {
        LayerParameter layer = model.getLayer(2);
        if(layer != null)
            return !initialFlow2.equals(layer.getInitialFlow().toString());
        else return false;
    }

    public String getInitialFlow3() {
        if(initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L")) && numberOfLayers > 2) {
            return initialFlow3;
        }
        else {
            return "";
        }
    }

    public void setInitialFlow3(final String initialFlow3) {
        final String oldInitialFlow3 = this.initialFlow3;
        this.initialFlow3 = initialFlow3;
        changeSupport.firePropertyChange("initialFlow3",oldInitialFlow3,initialFlow3);
    }

    public boolean isInitialFlow3Changed() {
        LayerParameter layer = model.getLayer(3);
        if(layer != null)
            return !initialFlow3.equals(layer.getInitialFlow().toString());
        else return false;
    }

    /**
     * Mirrors getInitialFlow1, but for the per-area label.
     */
    public String getInitialRate1() {
        if(initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L"))) {
            return initialRate1;
        }
        else {
            return "";
        }
    }

    public void setInitialRate1(final String initialRate1) {
        final String oldInitialRate1 = this.initialRate1;
        this.initialRate1 = initialRate1;
        changeSupport.firePropertyChange("initialRate1",oldInitialRate1,initialRate1);
    }

    public boolean isInitialRate1Changed() {
        LayerParameter layer = model.getLayer(1);
        if(layer != null)
            return !initialRate1.equals(layer.getInitialRate().toString());
        else return false;
    }

    public String getInitialRate2() {
        if(initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L")) && numberOfLayers > 1) {
            return initialRate2;
        }
        else {
            return "";
        }
    }

    public void setInitialRate2(final String initialRate2) {
        final String oldInitialRate2 = this.initialRate2;
        this.initialRate2 = initialRate2;
        changeSupport.firePropertyChange("initialRate2",oldInitialRate2,initialRate2);
    }

    public boolean isInitialRate2Changed() {
        LayerParameter layer = model.getLayer(2);
        if(layer != null)
            return !initialRate2.equals(model.getLayer(2).getInitialRate().toString());
        else return false;
    }

    public String getInitialRate3() {
        if(initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L")) && numberOfLayers > 2) {
            return initialRate3;
        }
        else {
            return "";
        }
    }

    public void setInitialRate3(final String initialRate3) {
        final String oldInitialRate3 = this.initialRate3;
        this.initialRate3 = initialRate3;
        changeSupport.firePropertyChange("initialRate3",oldInitialRate3,initialRate3);
    }

    public boolean isInitialRate3Changed() {
        LayerParameter layer = model.getLayer(3);
        if(layer != null)
            return !initialRate3.equals(layer.getInitialRate().toString());
        else return false;
    }

    public String getFraction1() {
        return fraction1;
    }

    public void setFraction1(final String fraction1) {
        final String oldFraction1 = this.fraction1;
        this.fraction1 = fraction1;
        changeSupport.firePropertyChange("fraction1",oldFraction1,fraction1);
    }

    public boolean isFraction1Changed() {
        LayerParameter layer = model.getLayer(1);
        if(layer != null)
            return !fraction1.equals(layer.getFraction().toString());
        else return false;
    }

    /**
     * Empty while there are fewer than two layers, even though fraction2 keeps its last value,
     * which apply does not write in that case.
     */
    public String getFraction2() {
        if(numberOfLayers > 1) {
            return fraction2;
        }
        else {
            return "";
        }
    }

    public void setFraction2(final String fraction2) {
        final String oldFraction2 = this.fraction2;
        this.fraction2 = fraction2;
        changeSupport.firePropertyChange("fraction2",oldFraction2,fraction2);
    }

    public boolean isFraction2Changed() {
        LayerParameter layer = model.getLayer(2);
        if(layer != null)
            return !fraction2.equals(layer.getFraction().toString());
        else return false;
    }

    public String getFraction3() {
        if(numberOfLayers > 2) {
            return fraction3;
        }
        else {
            return "";
        }
    }

    public void setFraction3(final String fraction3) {
        final String oldFraction3 = this.fraction3;
        this.fraction3 = fraction3;
        changeSupport.firePropertyChange("fraction3",oldFraction3,fraction3);
    }

    public boolean isFraction3Changed() {
        LayerParameter layer = model.getLayer(3);
        if(layer != null)
            return !fraction3.equals(layer.getFraction().toString());
        else return false;
    }

    public String getCoefficient1() {
        return coefficient1;
    }

    public void setCoefficient1(final String coefficient1) {
        final String oldCoefficient1 = this.coefficient1;
        this.coefficient1 = coefficient1;
        changeSupport.firePropertyChange("coefficient1",oldCoefficient1,coefficient1);
    }

    public boolean isCoefficient1Changed() {
        LayerParameter layer = model.getLayer(1);
        if(layer != null) {
            return !coefficient1.equals(layer.getCoefficient().toString());
        }
        else return false;
    }

    public String getCoefficient2() {
        if(numberOfLayers > 1) {
            return coefficient2;
        }
        else {
            return "";
        }
    }

    public void setCoefficient2(final String coefficient2) {
        final String oldCoefficient2 = this.coefficient2;
        this.coefficient2 = coefficient2;
        changeSupport.firePropertyChange("coefficient2",oldCoefficient2,coefficient2);
    }

    public boolean isCoefficient2Changed() {
        LayerParameter layer = model.getLayer(2);
        if(layer != null)
            return !coefficient2.equals(layer.getCoefficient().toString());
        else return false;
    }

    public String getCoefficient3() {
        if(numberOfLayers > 2) {
            return coefficient3;
        }
        else {
            return "";
        }
    }

    public void setCoefficient3(final String coefficient3) {
        final String oldCoefficient3 = this.coefficient3;
        this.coefficient3 = coefficient3;
        changeSupport.firePropertyChange("coefficient3",oldCoefficient3,coefficient3);
    }

    public boolean isCoefficient3Changed() {
        LayerParameter layer = model.getLayer(3);
        if(layer != null) {
            return !coefficient3.equals(layer.getCoefficient().toString());
        }
        else return false;
    }

    public int getSteps1() {
        return steps1;
    }

    public void setSteps1(final int steps1) {
        final int oldSteps1 = this.steps1;
        this.steps1 = steps1;
        changeSupport.firePropertyChange("steps1",oldSteps1,steps1);
    }

    public boolean isSteps1Changed() {
        LayerParameter layer = model.getLayer(1);
        if(layer != null) {
            return !(steps1 == layer.getSteps().intValue());
        }
        else return false;
    }

    /**
     * Returns Integer so that null can stand for a missing layer; the stored steps2 is left as it
     * is.
     */
    public Integer getSteps2() {
        if(numberOfLayers > 1) {
            return steps2;
        }
        else {
            return null;
        }
    }

    public void setSteps2(final int steps2) {
        final int oldSteps2 = this.steps2;
        this.steps2 = steps2;
        changeSupport.firePropertyChange("steps2",oldSteps2,steps2);
    }

    /**
     * Unlike the string checks, a missing model layer 2 gives true here instead of false.
     */
    public boolean isSteps2Changed() {
        LayerParameter layer = model.getLayer(2);
        if(layer != null) {
            return !(steps2 == layer.getSteps().intValue());
        }
        else return true;
    }

    public Integer getSteps3() {
        if(numberOfLayers > 2) {
            return steps3;
        }
        else {
            return null;
        }
    }

    public void setSteps3(final int steps3) {
        final int oldSteps3 = this.steps3;
        this.steps3 = steps3;
        changeSupport.firePropertyChange("steps3",oldSteps3,steps3);
    }

    public boolean isSteps3Changed() {
        LayerParameter layer = model.getLayer(3);
        if(layer != null) {
            return !(steps3 == layer.getSteps().intValue());
        }
        else return true;
    }

    /**
     * Order matters: the layer count is settled first so that getLayer(2) and getLayer(3) exist
     * for the writes that follow. Every write to layer 2 or 3 is guarded by the edited count with
     * a short-circuit &&. Values for the method that is not chosen, such as the rates under the
     * flow label, are not written.
     */
    @Override
    public void apply() {

        // Bring the model's layer count in line with the edited one
        final int numberOfLayers = this.numberOfLayers;
        // Calls removeLayer with the edited count until the model reports that count; for example,
        // edited 1 against model 3 loops while 1 < 3 and stops once the model reports 1.
        if(numberOfLayers < model.getNumberOfLayers()) {
            while(numberOfLayers < model.getNumberOfLayers()) {
                model.removeLayer(numberOfLayers);
            }
        }
        // Likewise adds layers until the model reaches the edited count; the local copy keeps the
        // target fixed while the loop runs.
        if(numberOfLayers > model.getNumberOfLayers()) {
            while(numberOfLayers > model.getNumberOfLayers()) {
                model.addLayer(numberOfLayers);
            }
        }
        // A non-zero status from a setter resets that parameter to empty
        if(initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L"))) {
            // The model's type is set before any values are written; the label comparison above
            // picks FLOW_PER_AREA.
            this.model.setInitialType(InitialType.FLOW_PER_AREA);
            if (this.model.getLayer(1).setInitialRate(initialRate1) != 0) {
                this.model.getLayer(1).setInitialRate("");
            }
            // Example: with numberOfLayers 1 the first operand is false, so setInitialRate is
            // never called on layer 2.
            if ((this.numberOfLayers > 1) && (this.model.getLayer(2).setInitialRate(initialRate2) != 0)) {
                this.model.getLayer(2).setInitialRate("");
            }
            if ((this.numberOfLayers > 2) && (this.model.getLayer(3).setInitialRate(initialRate3) != 0)) {
                this.model.getLayer(3).setInitialRate("");
            }
        }
        else {
            this.model.setInitialType(InitialType.FLOW);
            if (this.model.getLayer(1).setInitialFlow(initialFlow1) != 0) {
                this.model.getLayer(1).setInitialFlow("");
            }
            if ((this.numberOfLayers > 1) && (this.model.getLayer(2).setInitialFlow(initialFlow2) != 0)) {
                this.model.getLayer(2).setInitialFlow("");
            }
            if ((this.numberOfLayers > 2) && (this.model.getLayer(3).setInitialFlow(initialFlow3) != 0)) {
                this.model.getLayer(3).setInitialFlow("");
            }
        }
        // Any label other than the interflow one, including an empty string, makes the layer
        // baseflow.
        if(layer1Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"))) {
            this.model.getLayer(1).setInterflow(true);
        }
        else {
            this.model.getLayer(1).setInterflow(false);
        }
        if(this.numberOfLayers > 1) {
            this.model.getLayer(2).setInterflow(layer2Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow")));
        }
        if(this.numberOfLayers > 2) {
            this.model.getLayer(3).setInterflow(layer3Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow")));
        }
        // Fractions, coefficients and steps are written for every layer in range, whatever the
        // initial method.
        if(model.getLayer(1).setFraction(fraction1) != 0) {
            model.getLayer(1).setFraction("");
        }
        if((this.numberOfLayers > 1) && (model.getLayer(2).setFraction(fraction2) != 0)) {
            model.getLayer(2).setFraction("");
        }
        if((this.numberOfLayers > 2) && (model.getLayer(3).setFraction(fraction3) != 0)) {
            model.getLayer(3).setFraction("");
        }
        if(model.getLayer(1).setCoefficient(coefficient1) != 0) {
            model.getLayer(1).setCoefficient("");
        }
        if((this.numberOfLayers > 1) && (model.getLayer(2).setCoefficient(coefficient2) != 0)) {
            model.getLayer(2).setCoefficient("");
        }
        if((this.numberOfLayers > 2) && (model.getLayer(3).setCoefficient(coefficient3) != 0)) {
            model.getLayer(3).setCoefficient("");
        }
        // Steps are held as int but passed as text, since these layer setters take strings.
        if(model.getLayer(1).setSteps(Integer.toString(steps1)) != 0) {
            model.getLayer(1).setSteps("");
        }
        if((this.numberOfLayers > 1) && (model.getLayer(2).setSteps(Integer.toString(steps2)) != 0)) {
            model.getLayer(2).setSteps("");
        }
        if((this.numberOfLayers > 2) && (model.getLayer(3).setSteps(Integer.toString(steps3)) != 0)) {
            model.getLayer(3).setSteps("");
        }
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Maps each of the twelve named groundwater parameters, matched by getName(false), to the
     * setter for its layer and field; steps and layer types have no entry here. Values go through
     * the normal setters, so listeners are told just as for editor input.
     */
    @Override
    public void setParameter(final String name, final String value) {
        if(name.equals(GroundwaterParameter.GW1_BASEFLOW_FRACTION.getName(false))) {
            setFraction1(value);
        }
        else if(name.equals(GroundwaterParameter.GW1_INITIAL_BASEFLOW.getName(false))) {
            setInitialFlow1(value);
        }
        else if(name.equals(GroundwaterParameter.GW1_INITIAL_FLOW_RATIO.getName(false))) {
            setInitialRate1(value);
        }
        else if(name.equals(GroundwaterParameter.GW1_ROUTE_COEFFICIENT.getName(false))) {
            setCoefficient1(value);
        }
        else if(name.equals(GroundwaterParameter.GW2_BASEFLOW_FRACTION.getName(false))) {
            setFraction2(value);
        }
        else if(name.equals(GroundwaterParameter.GW2_INITIAL_BASEFLOW.getName(false))) {
            setInitialFlow2(value);
        }
        else if(name.equals(GroundwaterParameter.GW2_INITIAL_FLOW_RATIO.getName(false))) {
            setInitialRate2(value);
        }
        else if(name.equals(GroundwaterParameter.GW2_ROUTE_COEFFICIENT.getName(false))) {
            setCoefficient2(value);
        }
        else if(name.equals(GroundwaterParameter.GW3_BASEFLOW_FRACTION.getName(false))) {
            setFraction3(value);
        }
        else if(name.equals(GroundwaterParameter.GW3_INITIAL_BASEFLOW.getName(false))) {
            setInitialFlow3(value);
        }
        else if(name.equals(GroundwaterParameter.GW3_INITIAL_FLOW_RATIO.getName(false))) {
            setInitialRate3(value);
        }
        else if(name.equals(GroundwaterParameter.GW3_ROUTE_COEFFICIENT.getName(false))) {
            setCoefficient3(value);
        }
        else {
            // Any other name is rejected, so callers may pass only the names listed above.
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }



}
