/*
 * Buffers one subbasin's Green and Ampt loss inputs as editable strings, copied from a Values
 * object at construction. Each setter replaces a buffered string and fires a property change
 * through the shared support, and GreenAmptVariableListener calls those setters when the basin
 * reports a change. The is...Modified methods compare each buffer with the basin's current value
 * text. reset writes the initial variable back to the basin and blanks any buffered value that the
 * basin's checks reject.
 */
package hms.gui.basin.discretization;

import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.Descriptors;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.model.BasinChangeListener;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.lossrates.Listener;
import hms.model.basin.greenampt.LossParameter;
import hms.model.basin.lossrates.Values;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Defines the {@link hms.gui.diameter.DiscretizationItem} for
 * Green and Ampt loss method subbasin discretization.
 */
public class GreenAmptParameters implements DiscretizationItem, ParameterSink {

    private static final Logger logger = Logger.getLogger(GreenAmptParameters.class.getName());

    /**
     * Source of the values; every is...Modified method compares against it, and reset uses it to
     * run the checks.
     */
    private final Values basin;
    /**
     * Package-private so GreenAmptNameListener can overwrite it on rename.
     */
    String name;
    final PropertyChangeSupport support;
    private InitialVariable initialVariable;
    private String moistureDeficit;
    private String initialContent;
    private String saturatedContent;
    private String hydraulicConductivity;
    private String wettingFrontSuction;
    private String percentImpervious;
    private final Listener variableListener;
    private final BasinChangeListener nameListener;

    /**
     * Constructor.
     */
    public GreenAmptParameters(Values basin) {
        // Each getter result is turned into text with toString, so a null value from the basin
        // throws NullPointerException here. The two listeners are built last, once every field is
        // set.
        this.basin                  = basin;
        this.name                   = basin.getElement().getName();
        this.support                = new PropertyChangeSupport( this );
        this.initialVariable        = basin.getInitialVariable();
        this.moistureDeficit        = basin.getMoistureDeficit().toString();
        this.initialContent         = basin.getInitialContent().toString();
        this.saturatedContent       = basin.getSaturatedContent().toString();
        this.hydraulicConductivity  = basin.getHydraulicConductivity().toString();
        this.wettingFrontSuction    = basin.getWettingFrontSuction().toString();
        this.percentImpervious      = basin.getPercentImpervious().toString();
        this.variableListener       = new GreenAmptVariableListener(this, basin);
        this.nameListener           = new GreenAmptNameListener(this, basin.getElement());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EditorRow getSubbasin() {
        // Uses the current name, so after a rename the descriptor follows the new name.
        return Descriptors.descriptorFor( name );
    }

    public String getInitialVariable() {
        return initialVariable.toString();
    }

    /**
     * The label is mapped back to the enum with InitialVariable.fromName. The old value is the
     * enum and the new value is the label string, so they never compare equal and the event is
     * always delivered, even when the choice is unchanged.
     */
    public void setInitialVariable(String labelV) {
        InitialVariable oldValue = this.initialVariable;
        this.initialVariable = InitialVariable.fromName( labelV );
        this.support.firePropertyChange( "initialVariable", oldValue, labelV );
    }

    /**
     * Compares enum to enum, while the table model compares label strings.
     */
    public boolean isInitialVariableModified() {
        return !this.initialVariable.equals( this.basin.getInitialVariable() );
    }

    /**
     * Returns the empty string if the initial variable is not moisture deficit.
     *
     * @return the moisture deficit
     */
    public String getMoistureDeficit() {
        // The buffered deficit is kept but hidden while the initial variable is water content: a
        // buffer of "0.2" reads as "" then, and shows again after switching back.
        if ( this.initialVariable.equals( InitialVariable.MOISTURE_DEFICIT ) ) {
            return this.moistureDeficit;
        } else {
            return "";
        }
    }

    /**
     * As with the other value setters, PropertyChangeSupport drops the event when the old and new
     * strings are equal and non-null.
     */
    public void setMoistureDeficit(String value) {
        String oldValue = moistureDeficit;
        this.moistureDeficit = value;
        this.support.firePropertyChange( "moistureDeficit", oldValue, value );
    }

    public boolean isMoistureDeficitModified() {
        // Compares the buffered field rather than the getter output, so a hidden value can still
        // count as modified.
        return !this.moistureDeficit.equals( this.basin.getMoistureDeficit().toString() );
    }

    /**
     * Returns the empty string if the initial variable is not water content.
     *
     * @return the initial content
     */
    public String getInitialContent() {
        // Initial content and saturated content share this rule: both show only under water
        // content, the reverse of the deficit.
        if ( this.initialVariable.equals( InitialVariable.WATER_CONTENT ) ) {
            return this.initialContent;
        } else {
            return "";
        }
    }

    public void setInitialContent(String value) {
        String oldValue = initialContent;
        this.initialContent = value;
        this.support.firePropertyChange( "initialContent", oldValue, value );
    }

    public boolean isInitialContentModified() {
        return !this.initialContent.equals( this.basin.getInitialContent().toString() );
    }

    /**
     * Returns the empty string if the initial variable is not water content.
     *
     * @return the saturated content
     */
    public String getSaturatedContent() {
        if ( this.initialVariable.equals( InitialVariable.WATER_CONTENT ) ) {
            return this.saturatedContent;
        } else {
            return "";
        }
    }

    public void setSaturatedContent(String value) {
        String oldValue = saturatedContent;
        this.saturatedContent = value;
        this.support.firePropertyChange( "saturatedContent", oldValue, value );
    }

    public boolean isSaturatedContentModified() {
        return !this.saturatedContent.equals( this.basin.getSaturatedContent().toString() );
    }

    /**
     * Suction, conductivity and percent impervious apply under either initial variable, so their
     * getters never return a blank in place of the buffer.
     */
    public String getWettingFrontSuction() {
        return this.wettingFrontSuction;
    }

    public void setWettingFrontSuction(String wettingFrontSuction) {
        String oldValue = this.wettingFrontSuction;
        this.wettingFrontSuction = wettingFrontSuction;
        this.support.firePropertyChange( "wettingFrontSuction", oldValue, wettingFrontSuction );
    }

    public boolean isWettingFrontSuctionModified() {
        return !this.wettingFrontSuction.equals( this.basin.getWettingFrontSuction().toString() );
    }

    public String getHydraulicConductivity() {
        return hydraulicConductivity;
    }

    public void setHydraulicConductivity(String hydraulicConductivity) {
        String oldValue = this.hydraulicConductivity;
        this.hydraulicConductivity = hydraulicConductivity;
        this.support.firePropertyChange( "hydraulicConductivity", oldValue, hydraulicConductivity );
    }

    public boolean isHydraulicConductivityModified() {
        return !this.hydraulicConductivity.equals( this.basin.getHydraulicConductivity().toString() );
    }

    public String getPercentImpervious() {
        return this.percentImpervious;
    }

    public void setPercentImpervious(String value) {
        String oldValue = this.percentImpervious;
        this.percentImpervious = value;
        this.support.firePropertyChange( "percentImpervious", oldValue, value );
    }

    public boolean isPercentImperviousModified() {
        return !this.percentImpervious.equals( this.basin.getPercentImpervious().toString() );
    }

    @Override
    public void reset() {
        // The variable is written to the basin before any check runs; this method checks the
        // buffered values but does not write them.
        this.basin.setInitialVariable( this.initialVariable );
        int error = this.basin.checkMoistureDeficit( this.moistureDeficit );

        // A non-zero check result clears that buffer to "" through its setter, so listeners see
        // the change, and each of the six values is checked on its own. For example, if
        // checkPercentImpervious rejects "150", that buffer becomes "" and
        // isPercentImperviousModified reports true unless the basin's text is also empty.
        if (error != 0) {
            setMoistureDeficit( "" );
        }

        error = basin.checkInitialContent( this.initialContent);

        if (error != 0) {
            setInitialContent( "" );
        }

        error = this.basin.checkSaturatedContent( this.saturatedContent );

        if (error != 0) {
            setSaturatedContent( "" );
        }

        error = this.basin.checkHydraulicConductivity( this.hydraulicConductivity );

        if (error != 0) {
            setHydraulicConductivity( "" );
        }

        error = this.basin.checkWettingFrontSuction( this.wettingFrontSuction );

        if (error != 0) {
            setWettingFrontSuction( "" );
        }

        error = this.basin.checkPercentImpervious( this.percentImpervious );

        if (error != 0) {
            setPercentImpervious( "" );
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener( listener );
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.support.removePropertyChangeListener( listener );
    }

    @Override
    public void setParameterValue(String key,
                                  String value) {
        // Keys are the LossParameter internal names that GreenAmptTableModel.computeRowKeys lists.
        // The initial variable cannot be set this way, and any other key throws
        // IllegalArgumentException.
        if ( key.equals( LossParameter.MOISTURE_DEFICIT.getInternalName() ) ) {
            setMoistureDeficit( value );
        } else if ( key.equals( LossParameter.INITIAL_CONTENT.getInternalName() ) ) {
            setInitialContent( value );
        }  else if ( key.equals( LossParameter.SATURATED_CONTENT.getInternalName() ) ) {
            setSaturatedContent( value );
        }  else if ( key.equals( LossParameter.WETTING_FRONT_SUCTION.getInternalName() ) ) {
            setWettingFrontSuction( value );
        }  else if ( key.equals( LossParameter.HYDRAULIC_CONDUCTIVITY.getInternalName() ) ) {
            setHydraulicConductivity( value );
        } else if ( key.equals( LossParameter.PERCENT_IMPERVIOUS.getInternalName() ) ) {
            setPercentImpervious( value );
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }
}
