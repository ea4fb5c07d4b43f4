package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.ModelContext;
import hms.model.NumericMethodParameter;
import hms.model.TimeStep;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.baseflow.WaterBalanceStore;
import hms.model.basin.clark.BasinTransform;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import hms.model.basin.erosion.ErosionProperties;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.greenampt.ExponentialLoss;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.InitialConstantLoss;
import hms.model.basin.greenampt.LossCalculation;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.greenampt.DeficitConstantLossMethod;
import hms.model.basin.greenampt.ExponentialLossMethod;
import hms.model.basin.greenampt.GreenAmptLossMethod;
import hms.model.basin.greenampt.InitialConstantLossMethod;
import hms.model.basin.greenampt.LossModel;
import hms.model.basin.greenampt.ScsLossMethod;
import hms.model.basin.greenampt.ScsModel;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.interception.InterceptionComponent;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.loss.LossRateComponent;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.basin.mesh.BasinComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.quality.WaterQualityComponent;
import hms.model.basin.sediment2.SedimentProperties;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.element.ElementType;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;

import java.util.List;

/**
 * The subbasin element of a basin model: the area that turns precipitation into runoff. It keeps
 * the method chosen for each of its parts (canopy, surface, loss rate, transform, baseflow; a
 * kinematic wave subbasin has a second plane with its own canopy, surface and loss) and the
 * component holding each method's parameters, which the basin reader fills from the subbasin's
 * block. Choosing the same method again keeps the component and its parameters; another method
 * gets a new component.
 */
public class SubbasinElement extends Subbasin
{
	private GriddingMode canopyMethod = GriddingMode.NONE;
	private GriddingMode secondCanopyMethod = GriddingMode.NONE;
	private CanopyParameters canopy;
	private CanopyParameters secondCanopy;
	private hms.model.basin.canopy.BasinCanopy firstCanopy;
	private hms.model.basin.canopy.BasinCanopy secondCanopyEditor;

	private SurfaceMethod surfaceMethod = SurfaceMethod.NONE;
	private SurfaceMethod secondSurfaceMethod = SurfaceMethod.NONE;
	private SurfaceParameters surface;
	private SurfaceParameters secondSurface;

	private LossMethodType lossMethod = LossMethodType.LOSS_RATE_NONE;
	private LossMethodType secondLossMethod = LossMethodType.LOSS_RATE_NONE;
	private LossParameters loss;
	private LossParameters secondLoss;

	private TransformMethod transformMethod = TransformMethod.TRANSFORM_NONE;
	private BasinComponent transform;

	private BaseflowMethod baseflowMethod = BaseflowMethod.BASEFLOW_NONE;
	private BaseflowParameters baseflow;

	private BasinOption waterQuality = BasinOption.NONE;
	private ErosionMethod erosionMethod = ErosionMethod.NONE;
	private hms.model.basin.erosion.BasinElement erosion;
	private ErosionProperties erosionProperties;
	private ErosionModel erosionModel;
	private CellGrid cellGrid;
	private SedimentLoadSeries sedimentLoad;
	private ComputeSettings nonCohesiveSettings;
	private SedimentProperties sedimentProperties;

	private LossRateMethod lossRateMethod;
	private LossCalculation lossModel;
	/** The period whose runoff was computed last; an element downstream asks for it again. */
	private int runoffPeriod = -1;
	/** The precipitation and excess depth of each period of the run computed last (spatial results). */
	private final java.util.Map<Integer, double[]> periodDepths = new java.util.concurrent.ConcurrentHashMap<>();

	public SubbasinElement( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source subbasin placed in the target network, with the same methods. */
	public SubbasinElement( Basin target, SubbasinElement source )
	{
		super( target, source );
		canopyMethod = source.canopyMethod;
		secondCanopyMethod = source.secondCanopyMethod;
		canopy = source.canopy;
		secondCanopy = source.secondCanopy;
		surfaceMethod = source.surfaceMethod;
		secondSurfaceMethod = source.secondSurfaceMethod;
		surface = source.surface;
		secondSurface = source.secondSurface;
		lossMethod = source.lossMethod;
		secondLossMethod = source.secondLossMethod;
		loss = source.loss;
		secondLoss = source.secondLoss;
		transformMethod = source.transformMethod;
		baseflowMethod = source.baseflowMethod;
		baseflow = source.baseflow;
		waterQuality = source.waterQuality;
		erosionMethod = source.erosionMethod;
		if ( source.transform instanceof TwoDModel )
			transform = new TwoDModel( (TwoDModel)source.transform, this );
		else if ( source.transform instanceof ClarkTransform )
			transform = new ClarkTransform( (ClarkTransform)source.transform, this );
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.SUBBASIN;
	}

	/** The decimals the subbasin's values are shown with (getPrecision). */
	public int getDecimals()
	{
		return getPrecision();
	}

	// -- Methods and their components -- //

	private static boolean none( Object method, Object noneValue )
	{
		return method == null || method == noneValue;
	}

	@Override
	public GriddingMode getCanopyMethod()
	{
		return canopyMethod;
	}

	@Override
	public InterceptionComponent setCanopyMethod( GriddingMode method )
	{
		if ( method != canopyMethod || canopy == null )
		{
			canopyMethod = method;
			canopy = none( method, GriddingMode.NONE ) ? null : new CanopyParameters( method );
			firstCanopy = null;
			componentChanged();
		}
		return canopy;
	}

	@Override
	public InterceptionComponent setSecondCanopyMethod( GriddingMode method )
	{
		if ( method != secondCanopyMethod || secondCanopy == null )
		{
			secondCanopyMethod = method;
			secondCanopy = none( method, GriddingMode.NONE ) ? null : new CanopyParameters( method );
			secondCanopyEditor = null;
			componentChanged();
		}
		return secondCanopy;
	}

	/**
	 * The simple canopy as the canopy editor edits it, made from the values the canopy component
	 * read and kept until the canopy method changes; null for no canopy or another method.
	 */
	@Override
	public hms.model.basin.canopy.BasinCanopy getFirstCanopy()
	{
		if ( firstCanopy == null && canopy != null && canopyMethod == GriddingMode.SIMPLE )
			firstCanopy = new hms.model.basin.canopy.BasinCanopy( this, canopy );
		return firstCanopy;
	}

	/** The second plane's simple canopy as the canopy editor edits it (see getFirstCanopy). */
	@Override
	public hms.model.basin.canopy.BasinCanopy getSecondCanopy()
	{
		if ( secondCanopyEditor == null && secondCanopy != null && secondCanopyMethod == GriddingMode.SIMPLE )
			secondCanopyEditor = new hms.model.basin.canopy.BasinCanopy( this, secondCanopy );
		return secondCanopyEditor;
	}

	@Override
	public SurfaceMethod getSurfaceMethod()
	{
		return surfaceMethod;
	}

	@Override
	public SurfaceComponent setSurfaceMethod( SurfaceMethod method )
	{
		if ( method != surfaceMethod || surface == null )
		{
			surfaceMethod = method;
			surface = none( method, SurfaceMethod.NONE ) ? null : new SurfaceParameters( method );
			componentChanged();
		}
		return surface;
	}

	@Override
	public SurfaceComponent setSecondSurfaceMethod( SurfaceMethod method )
	{
		if ( method != secondSurfaceMethod || secondSurface == null )
		{
			secondSurfaceMethod = method;
			secondSurface = none( method, SurfaceMethod.NONE ) ? null : new SurfaceParameters( method );
			componentChanged();
		}
		return secondSurface;
	}

	@Override
	public LossMethodType getLossRateMethod()
	{
		return lossMethod;
	}

	@Override
	public LossRateComponent setLossRateMethod( LossMethodType method )
	{
		if ( method != lossMethod || loss == null )
		{
			lossMethod = method;
			loss = none( method, LossMethodType.LOSS_RATE_NONE ) ? null : new LossParameters( method );
			lossModel = null;
			lossRateMethod = null;
			componentChanged();
		}
		return loss;
	}

	@Override
	public LossRateComponent setSecondLossRateMethod( LossMethodType method )
	{
		if ( method != secondLossMethod || secondLoss == null )
		{
			secondLossMethod = method;
			secondLoss = none( method, LossMethodType.LOSS_RATE_NONE ) ? null : new LossParameters( method );
			componentChanged();
		}
		return secondLoss;
	}

	/** The parameters of the chosen loss method; null with no loss method. */
	public LossParameters getLossComponent()
	{
		return loss;
	}

	@Override
	public LossParameters unregulatedStageSeries()
	{
		return loss;
	}

	@Override
	public LossParameters sortLinks()
	{
		return secondLoss;
	}

	@Override
	public BaseflowParameters getBaseflowParameters()
	{
		return baseflow;
	}

	/**
	 * The loss model of the chosen loss method, made from the parameters the loss component read
	 * (SCS curve number, Green and Ampt, initial and constant, exponential, deficit and
	 * constant, soil moisture accounting); null for another method or none. It is made once and kept until the loss
	 * method changes.
	 */
	public LossCalculation getLossCalculation()
	{
		if ( lossModel == null && loss != null )
		{
			switch ( lossMethod )
			{
				case SCS_LOSS:
					lossModel = new ScsModel( loss, this );
					break;
				case GREEN_AMPT:
				{
					GreenAmptLoss model = new GreenAmptLoss( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				case INITIAL_CONSTANT:
				{
					InitialConstantLoss model = new InitialConstantLoss( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				case EXPONENTIAL:
				{
					ExponentialLoss model = new ExponentialLoss( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				case DEFICIT_CONSTANT:
				{
					DeficitConstantLoss model = new DeficitConstantLoss( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				case SOIL_MOISTURE_ACCOUNT:
				{
					hms.model.basin.greenampt.SoilModel model = new hms.model.basin.greenampt.SoilModel( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				default:
					break;
			}
		}
		return lossModel;
	}

	@Override
	public TransformMethod getTransformMethod()
	{
		return transformMethod;
	}

	@Override
	public TransformMethod getTransform()
	{
		return transformMethod;
	}

	/**
	 * Chooses the transform. The 2-D diffusion wave gets its mesh model and Clark its unit
	 * hydrograph transform (ClarkTransform); the other transforms keep no component here (null:
	 * nothing is read for them, and the excess runs off within its step).
	 */
	@Override
	public BasinComponent setTransformMethod( TransformMethod method )
	{
		if ( method != transformMethod || transform == null )
		{
			transformMethod = method;
			if ( method == TransformMethod.TWO_D_DIFFUSION_WAVE )
				transform = new TwoDModel( this, ModelContext.getInstance() );
			else if ( method == TransformMethod.CLARK )
				transform = new ClarkTransform( this );
			else
				transform = null;
			componentChanged();
		}
		return transform;
	}

	@Override
	public BasinComponent getTransformComponent()
	{
		return transform;
	}

	@Override
	public BaseflowMethod getBaseflowMethod()
	{
		return baseflowMethod;
	}

	@Override
	public WaterBalanceStore setBaseflowMethod( BaseflowMethod method )
	{
		if ( method != baseflowMethod || baseflow == null )
		{
			baseflowMethod = method;
			baseflow = none( method, BaseflowMethod.BASEFLOW_NONE ) ? null : new BaseflowParameters( method, this );
			componentChanged();
		}
		return baseflow;
	}

	@Override
	public WaterBalanceStore getWaterBalance()
	{
		return baseflow;
	}

	/** Chooses the water quality option; no option reads parameters here (null). */
	@Override
	public WaterQualityComponent setWaterQualityMethod( BasinOption option )
	{
		if ( option != waterQuality )
		{
			waterQuality = option;
			componentChanged();
		}
		return null;
	}

	/** Chooses the erosion method; its component is the one set by setErosion (null until then). */
	@Override
	public hms.model.basin.erosion.BasinElement setErosionMethod( ErosionMethod method )
	{
		if ( method != erosionMethod )
		{
			erosionMethod = method;
			erosion = null;
			componentChanged();
		}
		return erosion;
	}

	@Override
	public ErosionProperties getErosionProperties()
	{
		return erosionProperties;
	}

	@Override
	public ErosionModel getErosionModel()
	{
		return erosionModel;
	}

	@Override
	public CellGrid getCellGrid()
	{
		return cellGrid;
	}

	public void setCellGrid( CellGrid cellGrid )
	{
		this.cellGrid = cellGrid;
	}

	@Override
	public SedimentLoadSeries getSedimentLoad()
	{
		return sedimentLoad;
	}

	@Override
	public ComputeSettings getNonCohesiveSettings()
	{
		return nonCohesiveSettings;
	}

	@Override
	public SedimentProperties getSedimentProperties()
	{
		return sedimentProperties;
	}

	// -- 001's view (BasinLink) -- //

	@Override
	public MetModel getMetModel()
	{
		return getMet();
	}

	/**
	 * The loss-rate method that computes the subbasin's loss in a run: made for the chosen loss
	 * method on one cell covering the subbasin, it computes with its own copy of the loss model
	 * (getLossCalculation), which it takes at the first step of the run; null for no loss method
	 * or one with no loss model here.
	 */
	@Override
	public LossRateMethod getLossMethod()
	{
		if ( lossRateMethod == null && getLossCalculation() != null )
		{
			BasinElement5 cell = new BasinElement5( null, 0, 0, getArea().getHecValue().value() );
			switch ( lossMethod )
			{
				case SCS_LOSS:
					lossRateMethod = new ScsLossMethod( cell );
					break;
				case GREEN_AMPT:
					lossRateMethod = new GreenAmptLossMethod( cell );
					break;
				case INITIAL_CONSTANT:
					lossRateMethod = new InitialConstantLossMethod( cell );
					break;
				case EXPONENTIAL:
					lossRateMethod = new ExponentialLossMethod( cell );
					break;
				case DEFICIT_CONSTANT:
					lossRateMethod = new DeficitConstantLossMethod( cell );
					break;
				case SOIL_MOISTURE_ACCOUNT:
					lossRateMethod = new hms.model.basin.greenampt.SoilMoistureMethod( cell );
					break;
				default:
					break;
			}
		}
		return lossRateMethod;
	}

	/** The subbasin's parameters do not vary in time: one window holds them all. */
	@Override
	public int getTimeWindowCount()
	{
		return 1;
	}

	/** The met model computes the subbasin's precipitation, not the basin. */
	@Override
	public boolean isComputedByBasin()
	{
		return false;
	}

	/**
	 * The basin's part of a met step; met methods call it only for subbasins the basin computes
	 * (isComputedByBasin), which this one is not, so there is nothing to do: 0.
	 */
	@Override
	public int compute( TimeStep step )
	{
		return 0;
	}

	// -- Records and parameters -- //

	/** Reads the records every element has (description, map position ...); returns 0. */
	@Override
	public int readRecords( List records )
	{
		readCommonProperties( records );
		return 0;
	}

	// -- Runoff -- //

	/**
	 * A new run: the loss model is made anew from its parameters (no precipitation counted yet),
	 * the transform has no runoff to come and takes the run's interval, the baseflow starts again.
	 */
	@Override
	public void resetForSimulation()
	{
		super.resetForSimulation();
		lossModel = null;
		lossRateMethod = null;
		runoffPeriod = -1;
		periodDepths.clear();
		if ( transform instanceof BasinTransform )
			transform.initialize();
		if ( baseflow != null )
			baseflow.startRun();
	}

	/**
	 * The runoff of one period: the met model's precipitation for the subbasin over the period, its
	 * excess after the loss (all of it without a loss method), the excess turned into direct runoff
	 * by the transform (without one, the excess volume on the area leaves within the period), and
	 * the baseflow added. FAILED when the loss or transform could not compute, or the
	 * precipitation is missing and the met model does not take missing data as none.
	 */
	@Override
	ComputeState computePeriodData( int period, HecTime time, int interval )
	{
		if ( period == runoffPeriod )
			return ComputeState.PERIOD_COMPUTED;
		HecTime start = new HecTime( time );
		start.addMinutes( -interval );
		double precipitation = getPrecipitation( start, interval );
		if ( Double.isNaN( precipitation ) )
		{
			setComputeState( ComputeState.FAILED );
			return ComputeState.FAILED;
		}
		double excess = precipitation;
		LossCalculation lossCalculation = getLossCalculation();
		LossRateMethod method = getLossMethod();
		if ( lossCalculation != null && method != null && method.getState() == null )
		{
			// the run's first step: the method takes its copy of the loss model, which then
			// computes every step of the run from the run's interval
			if ( method.computeLossRate( (hms.model.basin.greenampt.BasinElement)lossCalculation ) < 0 )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			if ( method.getState() instanceof LossModel model )
				model.setIntervalMinutes( interval );
		}
		LossCalculation computing = method != null && method.getState() != null ? method.getState() : lossCalculation;
		if ( computing != null )
		{
			if ( computing.computeLoss( time.getLocalDateTime(), precipitation, 0.0 ) < 0 )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			excess = computing.getOutflow();
		}
		double direct;
		if ( transform instanceof BasinTransform unitHydrograph )
		{
			unitHydrograph.setExcess( excess );
			if ( unitHydrograph.advanceTimeStep( period, start, interval ) < 0 )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			direct = unitHydrograph.getStepValue( period );
		}
		else
		{
			// 1 MM on KM2 is 1000 M3, 1 IN on MI2 is 2,323,200 FT3
			double area = getArea().getHecValue().value();
			double unitVolume = getUnitSystem() == 1 ? area * 27878400.0 / 12.0 : area * 1000.0;
			direct = excess * unitVolume / ( interval * 60.0 );
		}
		double base = baseflow == null ? 0.0 : baseflow.computeRecession( direct, interval );
		getOutflow().setValue( period, direct + base );
		periodDepths.put( period, new double[] { precipitation, excess } );
		runoffPeriod = period;
		setComputeState( ComputeState.PERIOD_COMPUTED );
		return ComputeState.PERIOD_COMPUTED;
	}

	/**
	 * The precipitation and excess depths (MM or IN) of the period in the run computed last; null
	 * when the period was not computed.
	 */
	public double[] getPeriodDepths( int period )
	{
		return periodDepths.get( period );
	}

	/**
	 * The precipitation depth (MM or IN) of the step from start, as the met model computed it for
	 * the subbasin (the computation of its dataset); 0 without a met model or dataset. A missing
	 * value is 0 when the met model allows missing data, NaN otherwise.
	 */
	double getPrecipitation( HecTime start, int interval )
	{
		MetModel met = getMet();
		if ( met == null )
			return 0.0;
		MetRecord record = met.findRecord( getName() );
		if ( !( record instanceof MetDataset dataset ) || dataset.getComputation() == null )
			return 0.0;
		double depth = dataset.getComputation().getValueFor( TimeStep.of( start, interval ) );
		if ( depth == -Float.MAX_VALUE || Double.isNaN( depth ) )
			return met.isMissingDataAllowed() ? 0.0 : Double.NaN;
		return depth;
	}

	/** The subbasin's series are computed period by period (computeStep), not as a whole. */
	@Override
	public void computeTimeSeries()
	{
	}

	@Override
	public ParamRange getParameterInfo( NumericMethodParameter parameter )
	{
		return new ParamRange();
	}

	@Override
	public int fillParameter( NumericMethodParameter parameter, HecDouble value )
	{
		return 0;
	}

	@Override
	public void setParameter( NumericMethodParameter parameter, boolean locked )
	{
	}
}
