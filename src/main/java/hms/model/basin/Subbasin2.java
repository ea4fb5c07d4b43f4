package hms.model.basin;

import hms.model.ModelElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.baseflow.WaterBalanceStore;
import hms.model.basin.canopy.MethodParameters;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionProperties;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.greenampt.LossCalculation;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.interception.InterceptionComponent;
import hms.model.basin.loss.LossComponent;
import hms.model.basin.loss.LossRateComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.quality.WaterQualityComponent;
import hms.model.basin.sediment.ErosionModel;
import hms.model.basin.sediment.InflowSeriesBoundary;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.soil.SoilSurfaceResults;
import hms.model.met.MetModel;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

/**
 * The base of 002's subbasin element: a network element that makes runoff from precipitation on
 * its own area. It keeps the state every subbasin shares: its discretization (the cells the area
 * is split into), the meteorologic model it was last computed with, the flow ratio, the observed
 * snow-water-equivalent gage, and whether its results are still current (upToDate, cleared by its
 * data listeners). The transform and baseflow methods, and the components that carry their
 * parameters, belong to the concrete subbasin: setTransformMethod returns the component made for
 * the method (null when the method has no parameters to read). It extends BasinLink, the
 * subbasin as 001's loss and transform methods see it, so one subbasin serves both.
 */
public abstract class Subbasin2 extends BasinLink
{
	/** False once data the results were computed from has changed. */
	boolean upToDate;

	private Discretization discretization;
	private MetModel metModel;
	private double flowRatio = 1.0;
	private String observedSweGage = "";
	/** The snow method chosen for the subbasin (its snow tab); NONE until one is chosen. */
	private SnowMethod snowMethod = SnowMethod.NONE;
	private ErosionModel sedimentModel;
	/** The snow component of the chosen snow method, made when first asked for; null with none. */
	private SnowMethod.RoutingComponent snowComponent;

	public Subbasin2( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source subbasin placed in the target network; its results start out of date. */
	public Subbasin2( Basin target, Subbasin2 source )
	{
		super( target, source );
		discretization = source.discretization;
		flowRatio = source.flowRatio;
		observedSweGage = source.observedSweGage;
		snowMethod = source.snowMethod;
	}

	/** The title an editor tab shows for the subbasin: its name. */
	public String getTitle()
	{
		return getName();
	}

	public abstract TransformMethod getTransformMethod();

	/** Chooses the transform; returns the component that holds its parameters (null when none). */
	public abstract hms.model.basin.mesh.BasinComponent setTransformMethod( TransformMethod method );

	/** The component of the chosen transform; null when the method has no parameters. */
	public abstract hms.model.basin.mesh.BasinComponent getTransformComponent();

	/** The component of the chosen transform (a 2D diffusion-wave transform's is its TwoDModel). */
	public hms.model.basin.mesh.BasinComponent getModelInstance()
	{
		return getTransformComponent();
	}

	/** The component holding the chosen transform's parameters (a basin-wide table's rows). */
	public hms.model.basin.mesh.BasinComponent getTransformParameters()
	{
		return getTransformComponent();
	}

	/** The parameters of the chosen baseflow method; null with no baseflow method. */
	public abstract BaseflowParameters getBaseflowParameters();

	/** The loss model of the loss method (the row of a loss table's first mode); null with none. */
	public abstract LossCalculation unregulatedStageSeries();

	/** The loss model of the second plane's loss method (the row of a loss table's second mode); null with none. */
	public abstract LossCalculation sortLinks();

	public abstract BaseflowMethod getBaseflowMethod();

	public abstract WaterBalanceStore setBaseflowMethod( BaseflowMethod method );

	public abstract GriddingMode getCanopyMethod();

	/** The canopy method, under the name the auto-forecast wizard's basin check uses. */
	public GriddingMode getGriddingMode()
	{
		return getCanopyMethod();
	}

	public abstract InterceptionComponent setCanopyMethod(
		GriddingMode method );

	/** The canopy method of the second pane (a kinematic wave subbasin has two planes). */
	public abstract InterceptionComponent setSecondCanopyMethod(
		GriddingMode method );

	public abstract SurfaceMethod getSurfaceMethod();

	public abstract SurfaceComponent setSurfaceMethod(
		SurfaceMethod method );

	public abstract SurfaceComponent setSecondSurfaceMethod(
		SurfaceMethod method );

	public abstract LossMethodType getLossRateMethod();

	/** The loss method chosen for the subbasin (a gridded one too, whose loss-rate method computes a lumped cell). */
	@Override
	public LossMethodType getLossMethodType()
	{
		return getLossRateMethod();
	}

	public abstract LossRateComponent setLossRateMethod(
		LossMethodType method );

	public abstract LossRateComponent setSecondLossRateMethod(
		LossMethodType method );

	public abstract WaterQualityComponent setWaterQualityMethod( BasinOption option );

	public abstract hms.model.basin.erosion.BasinElement setErosionMethod(
		ErosionMethod method );

	public abstract ErosionProperties getErosionProperties();

	/** The component of the chosen erosion method; null for none. */
	public abstract hms.model.basin.erosion.BasinElement getErosionElement();

	/**
	 * The erosion computation of the subbasin's chosen erosion method, the model the sediment
	 * editor edits; null with none.
	 */
	public abstract hms.model.basin.erosion.BasinElement getErosionModel();

	/**
	 * The subbasin's sediment settings beside its erosion method (fall velocity, sediment and
	 * cohesive transport, gradation), as a reach's getSedimentModel gives its own.
	 */
	public synchronized ErosionModel getSedimentModel()
	{
		if ( sedimentModel == null )
			sedimentModel = new ErosionModel( this );
		return sedimentModel;
	}

	/** The grid cells of the subbasin's discretization. */
	public abstract CellGrid getCellGrid();

	/** The baseflow component that takes the water the cells hold at each step. */
	public abstract WaterBalanceStore getWaterBalance();

	/** The sediment load the subbasin sends out. */
	public abstract SedimentLoadSeries getSedimentLoad();

	private SedimentInflow sedimentMass;
	private SedimentFactor sedimentLoadFactor;
	private InflowSeriesBoundary inflowBoundary;
	private final SoilSurfaceResults soilSurfaceResults = new SoilSurfaceResults();

	/** The mass of sediment the erosion method washes off, per grade of the basin's scale. */
	public synchronized SedimentInflow getSedimentInflow()
	{
		if ( sedimentMass == null )
			sedimentMass = new SedimentInflow( getLayers(),
				SeriesTag.of( SeriesKind.SEDIMENT_LOAD ), DssDataType.PER_CUM );
		return sedimentMass;
	}

	/** The sediment load of the erosion method, per grade of the basin's scale. */
	public synchronized SedimentFactor getSedimentFactor()
	{
		if ( sedimentLoadFactor == null )
			sedimentLoadFactor = new SedimentFactor( getLayers(),
				SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ), DssDataType.PER_CUM );
		return sedimentLoadFactor;
	}

	/** The flow that carries the eroded load out of the subbasin (its outflow). */
	public synchronized InflowSeriesBoundary getInflowSeriesBoundary()
	{
		if ( inflowBoundary == null )
			inflowBoundary = new InflowSeriesBoundary( getSedimentFactor(), getOutflow(),
				SeriesDescriptor.of( SeriesKind.COMBINED_SEDIMENT ) );
		return inflowBoundary;
	}

	/** The erosion method's parameters changed: the subbasin's results are out of date. */
	public void sedimentChanged()
	{
		upToDate = false;
		componentChanged();
	}

	/** The part of the subbasin whose flow carries the eroded load: the subbasin itself. */
	public Subbasin2 getRunoffModel()
	{
		return this;
	}

	/** The subbasin's outflow, as the erosion methods spread their loads over it. */
	public TimeSeriesRecord getFlowSeries()
	{
		return getOutflow();
	}

	/** The precipitation falling on the subbasin per period of the run (its water inflow). */
	public abstract TimeSeriesRecord getInflow();

	/** The results of the subbasin's soil surface (sediment concentrations) over the run. */
	public SoilSurfaceResults getResults()
	{
		return soilSurfaceResults;
	}

	/** The factor turning a value of the unit system given (1 English, 2 SI) into SI. */
	public double getUnitFactor( int unitSystem )
	{
		return unitSystem == 1 ? 0.028316846592 : 1.0;
	}

	public Discretization getDiscretization()
	{
		return discretization;
	}

	/** The discretization, or a lumped one (type NONE, no file) when the subbasin has none. */
	@Override
	public Discretization getSpecification()
	{
		if ( discretization != null )
			return discretization;
		return new Discretization()
		{
			@Override
			public DiscretizationType getType()
			{
				return DiscretizationType.NONE;
			}

			@Override
			public String getPath()
			{
				return "";
			}

			@Override
			public void write( PrintWriter out )
			{
			}

			@Override
			public boolean isValid()
			{
				return true;
			}
		};
	}

	/** Whether the subbasin is one lumped area: no discretization, or one of type None. */
	public boolean isLumped()
	{
		return discretization == null || discretization.getType() == DiscretizationType.NONE;
	}

	/** A lumped subbasin counts as a single cell. */
	public boolean isSingleCell()
	{
		return isLumped();
	}

	/** Takes the new cells; the element's results are then out of date. */
	public void setDiscretization( Discretization discretization )
	{
		if ( this.discretization != discretization )
		{
			this.discretization = discretization;
			upToDate = false;
			componentChanged();
		}
	}

	/** The meteorologic model the subbasin was last given; null before the first compute. */
	public MetModel getMet()
	{
		return metModel;
	}

	public void setMetModel( MetModel metModel )
	{
		if ( this.metModel != metModel )
		{
			this.metModel = metModel;
			upToDate = false;
		}
	}

	/** The factor the subbasin's outflow is scaled by when the basin uses flow ratios. */
	public double getFlowRatio()
	{
		return flowRatio;
	}

	/** The factor the outflow is scaled by: the flow ratio when the basin uses flow ratios, else 1. */
	double outflowRatio()
	{
		return getBasin() != null && getBasin().isFlowRatioEnabled() ? flowRatio : 1.0;
	}

	public void setFlowRatio( double flowRatio )
	{
		if ( this.flowRatio != flowRatio )
		{
			this.flowRatio = flowRatio;
			upToDate = false;
			componentChanged();
		}
	}

	public String getObservedSweGage()
	{
		return observedSweGage;
	}

	public void setObservedSweGage( String gageName )
	{
		String name = gageName == null ? "" : gageName;
		if ( !name.equals( observedSweGage ) )
		{
			observedSweGage = name;
			dependentDataChanged();
		}
	}

	/** A gage was renamed: the observed SWE gage follows, as the element's other gages do. */
	@Override
	public int validateSeriesPath( String previous, String name, hms.model.data.GageType type )
	{
		if ( type == hms.model.data.GageType.SWE_GAGE  &&  previous.equals( observedSweGage ) )
		{
			setObservedSweGage( name );
			return 1;
		}
		return super.validateSeriesPath( previous, name, type );
	}

	/** A gage was deleted: the observed SWE gage naming it is cleared. */
	@Override
	public int validateSeries( String name, hms.model.data.GageType type )
	{
		if ( type == hms.model.data.GageType.SWE_GAGE  &&  name.equals( observedSweGage ) )
		{
			setObservedSweGage( "" );
			return 1;
		}
		return super.validateSeries( name, type );
	}

	public SnowMethod getSnowMethod()
	{
		return snowMethod;
	}

	/** Chooses the snow method; the element's results are then out of date. */
	public void setSnowMethod( SnowMethod method )
	{
		if ( snowMethod != method )
		{
			snowMethod = method;
			snowComponent = null;
			upToDate = false;
			componentChanged();
			// the explorer makes the subbasin's snow node again
			if ( getBasin() != null )
				getBasin().fireElementMethodsChanged( this );
		}
	}

	/**
	 * The snow component of the chosen snow method: the subbasin's snow by elevation band, with the
	 * initial state of each band; null with no snow method.
	 */
	public synchronized SnowMethod.RoutingComponent getRoutingComponent()
	{
		if ( snowComponent == null && snowMethod != SnowMethod.NONE && snowMethod != SnowMethod.UNDEFINED )
			snowComponent = new SnowMethod.LumpedSnow( snowMethod );
		return snowComponent;
	}

	public boolean isUpToDate()
	{
		return upToDate;
	}

	/**
	 * Computes one period of the subbasin, as the parallel element compute calls it
	 * (ElementComputeTask): 0 when it computed, -1 when it failed.
	 */
	public int computeElement( int period, HecTime time, int mode )
	{
		return computeStep( period, time, mode ) == ComputeState.FAILED ? -1 : 0;
	}

	/** The parameters of the subbasin's erosion method (its erosion model), as the basin tables list them. */
	public Object getErosionData()
	{
		return getErosionModel();
	}

	/** The erosion method of the subbasin's erosion model; NONE without one. */
	public ErosionMethod getErosionMethod()
	{
		hms.model.basin.erosion.ErosionModel model = getErosionModel();
		return model == null || model.getErosionMethod() == null ? ErosionMethod.NONE
			: model.getErosionMethod();
	}

	/** Whether the subbasin's area is split into grid cells (its results go into the output grids). */
	public boolean enableRouting()
	{
		CellGrid grid = getCellGrid();
		return grid != null && grid.getCellCount() > 0;
	}

	/** The grid cells of the subbasin, as the compute collects them for the output grids. */
	public CellGrid disableRouting()
	{
		return getCellGrid();
	}

	/**
	 * The series of the subbasin a compute writes to the run's store after each step: its outflow,
	 * with the sediment load when sediment is computed.
	 */
	public List getOutputs()
	{
		List outputs = new ArrayList();
		outputs.add( getOutflow() );
		if ( isComputeSedimentEnabled() && getSedimentLoad() != null )
			outputs.add( getSedimentLoad() );
		return outputs;
	}

	/**
	 * Before the subbasins of a step compute (after the met model has computed the step): the
	 * subbasin takes the step's period and time. Returns 0, or -1 when the compute was stopped.
	 */
	public int preCompute( int period, HecTime time, int interval )
	{
		if ( ModelElement.isInterrupted() )
			return -1;
		setIntervalIndex( period );
		setCurrentTime( time );
		return 0;
	}

	/** After the step: the subbasin's results hold the period up to the time. */
	public void postCompute( int period, HecTime time, int interval )
	{
		setLastComputedTime( new HecTime( time ) );
	}

	/** Whether the subbasin's area is split into grid cells (a gridded subbasin). */
	public boolean hasGrid()
	{
		return getCellGrid() != null && getCellGrid().getCellCount() > 0;
	}

	/** The grid cells of a gridded subbasin (getCellGrid). */
	public CellGrid getGrid()
	{
		return getCellGrid();
	}

	// -- The parameter sets the subbasin holds for a method (001's BasinElements counts them) --- //
	// lookup gives the set of the first (or only) plane when the subbasin uses the method, null
	// otherwise; findRelated gives the second plane's set of a kinematic-wave subbasin.

	public hms.model.basin.mesh.BasinComponent lookup( TransformMethod method )
	{
		return getTransformMethod() == method ? getTransformComponent() : null;
	}

	public BaseflowParameters lookup( BaseflowMethod method )
	{
		return getBaseflowMethod() == method ? getBaseflowParameters() : null;
	}

	public LossRateMethod lookup( LossMethodType method )
	{
		return getLossRateMethod() == method ? getLossMethod() : null;
	}

	public LossRateMethod findRelated( LossMethodType method )
	{
		return getLossRateMethod() == method ? getSecondLossMethod() : null;
	}

	public MethodParameters lookup( GriddingMode method )
	{
		return getCanopyMethod() == method ? getFirstCanopy() : null;
	}

	public MethodParameters findRelated( GriddingMode method )
	{
		return getCanopyMethod() == method ? getSecondCanopy() : null;
	}

	public SurfaceParameters lookup( SurfaceMethod method )
	{
		return getSurfaceMethod() == method ? getSurfaceParameters() : null;
	}

	public SurfaceParameters findRelated( SurfaceMethod method )
	{
		return getSurfaceMethod() == method ? getSecondSurfaceParameters() : null;
	}

	public hms.model.basin.erosion.BasinElement lookup( ErosionMethod method )
	{
		return getErosionMethod() == method ? getErosionModel() : null;
	}

	// -- The subbasin's parts as its elevation bands (BandContainer) copy them -- //

	/** The canopy parameters of the subbasin; null without a canopy method. */
	public abstract StorageComponent getStorageComponent();

	/** The loss parameters of the subbasin; null without a loss method. */
	public abstract LossComponent getLossComponent();

	/** The surface parameters of the subbasin; null without a surface method. */
	public SurfaceComponent getSurfaceComponent()
	{
		return getSurfaceParameters();
	}

	/** A band's own loss: a new loss model of the subbasin's loss method made from the parameters. */
	public abstract LossComponent copyLoss( LossComponent loss );

	/** A band's own canopy parameters, with the values of the subbasin's. */
	public StorageComponent copyStorage( StorageComponent storage )
	{
		if ( !( storage instanceof CanopyParameters canopy ) )
			return storage;
		CanopyParameters copy = new CanopyParameters( canopy.getMethodType() );
		copyBlock( canopy.getParameters(), copy.getParameters() );
		return copy;
	}

	/** A band's own surface parameters, with the values of the subbasin's. */
	public SurfaceComponent copySurface( SurfaceComponent surface )
	{
		if ( !( surface instanceof SurfaceParameters parameters ) )
			return surface;
		SurfaceParameters copy = new SurfaceParameters( parameters.getSurfaceType() );
		copyBlock( parameters.getParameters(), copy.getParameters() );
		return copy;
	}

	private static void copyBlock( ParameterBlock from, ParameterBlock to )
	{
		for ( String name : from.getNames() )
			to.setText( name, from.getText( name ) );
	}

	/** A subbasin of a basin model whose file may not be written is locked. */
	public boolean isLocked()
	{
		return getBasin() != null && !getBasin().savePermitted();
	}

	private SubbasinMet metStore;

	/** The subbasin's met data over a compute of its bands. */
	public synchronized SubbasinMet getMetStore()
	{
		if ( metStore == null )
			metStore = new SubbasinMet( this );
		return metStore;
	}
}
