package hms.model.project;

import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.SnowMethod;

import hms.model.basin.surface.SurfaceMethod;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.temperature.MetMethodType;

import java.util.Locale;

/**
 * ProjectParameters are parameters that are applied project wide.
 */
public class ProjectParameters
{
    /**
     * The basic unit system used in this project: 1 for the US locale, 2 otherwise.
     */
    protected int unitSystem;

    /**
     * The basin loss calculation method
     */
    protected LossMethodType lossMethod;

    /**
     * The basin transform calculation method
     */
    protected SurfaceMethod transformMethod;

    /**
     * The basin baseflow calculation method
     */
    protected LossMethodType baseflowMethod;

    /**
     * The basin routing calculation method
     */
    protected TransformMethod routingMethod;

    /**
     * The basin storage calculation method
     */
    protected BaseflowMethod storageMethod;

    /**
     * The basin snow calculation method
     */
    protected ErosionMethod snowMethod;
    
    /**
     * The basin lag calculation method
     */
    protected RouteMethod lagMethod;
    
    /**
     * The reaches rating calculation method
     */
    protected ChannelLossGainComponent ratingMethod;
    
    /**
     * The reaches grid type
     */
    protected SedimentRouteMethod gridType;

    /**
     * The way we average rainfall over the basin
     */
    protected PrecipMethod averageMethod;

    /**
     * The way we get temperature
     */
    protected MetMethodType temperatureMode;

    /**
     * The way we calculate evapotranspiration
     */
    protected EvapotranspirationMethod evapotranspirationMethod;

    /**
     * The way we model snowmelt in a basin.
     */
    protected SnowMethod snowmeltMethod;

    public ProjectParameters()
    {
        // Locale.equals compares language, country and variant, so only en_US gives 1. For
        // example, en_GB, plain en, or en_US with a variant all give 2.
        if(Locale.getDefault().equals(Locale.US))
        {
            unitSystem = 1;
        }
        else
        {
            unitSystem = 2;
        }
        // Defaults for a new project. Each one can be replaced through its setter.
        lossMethod = LossMethodType.NONE;
        transformMethod = SurfaceMethod.NONE;
        baseflowMethod = LossMethodType.INITIAL_CONSTANT;
        routingMethod = TransformMethod.CLARK;
        storageMethod = BaseflowMethod.LINEAR_RESERVOIR;
        snowMethod = ErosionMethod.NONE;
        lagMethod = RouteMethod.LAG;
        ratingMethod = ChannelLossGainComponent.NONE;
        gridType = SedimentRouteMethod.UNSPECIFIED;

        // Precipitation averaging defaults to the specified average.
        averageMethod = PrecipMethod.SPECIFIED_AVERAGE;

        // Temperature is not used unless a mode is set.
        temperatureMode = MetMethodType.NO_TEMPERATURE;
        
        evapotranspirationMethod = EvapotranspirationMethod.NONE_EVAPOTRANS;
        
        // Snowmelt starts undefined until setSnowmeltMethod is called.
        snowmeltMethod = SnowMethod.UNDEFINED;
    }

    /**
     * There is no range check, so any int is stored, although the constructor only ever sets 1 or
     * 2.
     */
    public void setUnitSystem(int unitSystem)
    {
        this.unitSystem = unitSystem;
    }

    public int getUnitSystem()
    {
        return unitSystem;
    }

    public void setLossMethod(LossMethodType lossMethod)
    {
        this.lossMethod = lossMethod;
    }

    public void setTransformMethod(SurfaceMethod transformMethod)
    {
        this.transformMethod = transformMethod;
    }

    public void setBaseflowMethod(LossMethodType baseflowMethod)
    {
        this.baseflowMethod = baseflowMethod;
    }

    public void setRoutingMethod(TransformMethod routingMethod)
    {
        this.routingMethod = routingMethod;
    }

    public void setStorageMethod(BaseflowMethod storageMethod)
    {
        this.storageMethod = storageMethod;
    }    
    
    public void setSnowMethod(ErosionMethod snowMethod)
    {
        this.snowMethod = snowMethod;
    }    
    
    public void setLagMethod(RouteMethod lagMethod)
    {
        this.lagMethod = lagMethod;
    }    
    
    public void setRatingMethod(ChannelLossGainComponent ratingMethod)
    {
        this.ratingMethod = ratingMethod;
    }    
    
    public void setGridType(SedimentRouteMethod gridType)
    {
        this.gridType = gridType;
    }   

    public PrecipMethod getAverageMethod()
    {
        return averageMethod;
    }

    /**
     * A way to calculate precip average
     */
    public void setAverageMethod(PrecipMethod averageMethod)
    {
        this.averageMethod = averageMethod;
    }

    public MetMethodType getTemperatureMode()
    {
        return temperatureMode;
    }

    /**
     * A way to treat temperatures in the context of the entire project.
     */
    public void setTemperatureMode(MetMethodType temperatureMode)
    {
        this.temperatureMode = temperatureMode;
    }

    public EvapotranspirationMethod getEvapotranspirationMethod()
    {
        return evapotranspirationMethod;
    }

    public void setEvapotranspirationMethod(EvapotranspirationMethod evapotranspirationMethod)
    {
        this.evapotranspirationMethod = evapotranspirationMethod;
    }
    
    /**
     * How we should model snowmelt in a basin.
     */
    public void setSnowmeltMethod(SnowMethod snowmeltMethod)
    {
        this.snowmeltMethod = snowmeltMethod;
    }

}
