package hms.gui.reservoir.outlet;

import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.Disposable;
import hms.model.basin.hydraulics.Culvert;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.OutletRatingElement;
import hms.model.basin.hydraulics.OutletTower;
import hms.model.basin.hydraulics.StructureElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract base class for outflow editors. Provides factory method to create the
 * appropriate editor based on the hydraulic structure type.
 */
public abstract class AbstractOutflowEditor
        implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    /**
     * Each editor keeps its own listener list.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * With null old and new values, PropertyChangeSupport always delivers the event.
     */
    protected void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null); //$NON-NLS-1$
    }

    @Override
    public void addChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Factory method to create the appropriate outflow editor based on the hydraulic structure type.
     *
     * @param structure the hydraulic structure to edit
     * @return the appropriate editor panel, or null if the type is not supported
     */
    public static AbstractOutflowEditor createEditor(final HydraulicStructure structure) {
        // The first matching check wins, so a structure of more than one of these types gets the
        // earlier editor. A null structure matches none and yields null.
        if (structure instanceof Culvert) {
            return new CulvertPanel((Culvert) structure);
        } else if (structure instanceof OutletRatingElement) {
            return new OutletRatingEditor((OutletRatingElement) structure);
        } else if (structure instanceof StructureElement) {
            return new MinMaxDischargeEditor((StructureElement) structure);
        } else if (structure instanceof GateOrificeWeir) {
            return new GateOrificeWeirPanel((GateOrificeWeir) structure);
        } else if (structure instanceof OutletTower) {
            return new OutletTowerEditor((OutletTower) structure);
        }
        return null;
    }
    
    
}
