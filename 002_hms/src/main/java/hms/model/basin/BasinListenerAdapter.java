/*
 * Base listener for basin events whose handlers all do nothing, so a subclass overrides only the
 * ones it needs. It attaches in one of two ways: to a single element through the superclass, or to
 * a basin model, registering itself with the model's network at construction. dispose undoes the
 * second form after the superclass cleanup by leaving that network and releasing the model.
 */
package hms.model.basin;

import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.element.ElementType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.parameter.LossRateParameter;
import hms.model.basin.routing.RouteParameter;
import hms.model.basin.type.DiscretizationType;
import hms.model.BasinChangeListener;
import hms.ParamRange;

import java.util.List;

public class BasinListenerAdapter extends BasinChangeListener {
    public BasinListenerAdapter(BasinElement4 basin) {
        super(basin);
    }

    /**
     * Set only by the model constructor. With the element constructor both stay null, and dispose
     * skips the network step.
     */
    private BasinModel model;
    private Basin network;

    /** A listener of the runs of a basin model's network: onRun after each compute of it. */
    public BasinListenerAdapter(BasinModel model) {
        // The no-argument superclass constructor binds no element; this listener is reached
        // through the network registration below.
        super();
        this.model = model;
        network = model.getBasin();
        // Registration happens at construction, so the listener stays attached to the network
        // until dispose is called.
        network.addListener(this);
    }

    /**
     * Detaching from the element is left to the superclass; a listener of a basin model leaves
     * its network and gives the model back.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (model != null) {
            // Only model-bound listeners reach this block. model is cleared afterwards, so a
            // second dispose skips it.
            network.removeListener(this);
            model.release();
            model = null;
        }
    }

    /** The basin model's network was computed. */
    public void onRun() {
    }
    
    // Empty handlers; subclasses override the ones they need.
    
    public void listChanged(List list) {
    }
    
    public void connectionLinkChanged(ConnectionLink link) {
    }

    public void connectionChanged(BasinConnection basinConnect) {    
    }
    
    public void discretizationChanged(DiscretizationType type) {
    }
    
    public void griddingModeChanged(GriddingMode griddingMethod) {    
    } 
    
    public void lossRateParameterChanged(LossRateParameter lossrateParam) {    
    }      
    
    public void lossRateMethodChanged(LossMethodType lossrateMethod) {
    }
    
    public void transformMethodChanged(TransformMethod transformmeth) {
    }
    
    public void baseflowMethodChanged(BaseflowMethod bmethod) {    
    }     
    
    public void erosionMethodChanged(ErosionMethod erosion) {
    }

    public void basinOptionChanged(BasinOption fragmented) {
    }

    public void routeMethodChanged(RouteMethod routemethod) {    
    }    
    
    public void routeParameterChanged(RouteParameter routeparameter) {    
    } 
    
    public void elementTypeChanged(ElementType elementType) {    
    }    
    
    public void diverterTypeChanged(DiversionType type) {    
    }        
    
    public void sedimentMethodChanged(SedimentMethod meth) {
    }  
    
    public void volumeTypeChanged(VolumeType volType) {
    }
    
    public void outletTypeChanged(OutletType out) {
    }
    
    public void excessFlowChanged(ExcessFlowType exflow) {
    }
    
    public void simulationChanged(ParamRange simulation) {
    }
    
    public void gageChanged(String name) {
    }
    
    public void gageEnabledChanged(boolean hasTimeseries) {
    }
    
    public void stageGageChanged(String name) {
    }
    
    public void stageGageEnabledChanged(boolean hasTimeseries) {
    }
    
    public void elevationGageChanged(String name) {
    }
    
    public void elevationGageEnabledChanged(boolean hasTimeseries) {
    }

    public void elevationValueChanged(ElevationValue zValue) {
    
    }
    
    public void simulationResultChanged(ParamRange info, String simulationName) {
    
    }
    
    public void flowGageChanged(String timeSeriesName) {
    
    }
    
    public void flowGageEnabledChanged(boolean hasTimeseries) {
    
    }
    
    public void sedimentGageEnabledChanged(boolean hasTimeseries) {
    
    }
    
    public void sedimentGageChanged(String timeSeriesName) {
    
    }
}
