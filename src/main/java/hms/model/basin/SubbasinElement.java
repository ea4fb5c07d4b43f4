package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParamRange;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.ProjectionNames;
import hms.discretization.source.GridSource;
import hms.gui.met.table.SnowParamRow;
import hms.gui.met.table.SubbasinRow;
import hms.model.ComputeException;
import hms.model.Locatable;
import hms.model.ModelContext;
import hms.model.ModelException;
import hms.model.NumericMethodParameter;
import hms.model.TimeStep;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.baseflow.WaterBalanceStore;
import hms.model.basin.canopy.BasinCanopy;
import hms.model.basin.canopy.CanopyDeficitMethod;
import hms.model.basin.clark.BasinTransform;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.clark.ModClarkTransform;
import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionProperties;
import hms.model.basin.erosion.GriddedRhemErosion;
import hms.model.basin.erosion.LongTermErosion;
import hms.model.basin.erosion.NoErosion;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.erosion.SedimentParameters;
import hms.model.basin.erosion.UsgsEmergencyErosion;
import hms.model.basin.greenampt.ExponentialLoss;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.GriddedDeficitConstantInput;
import hms.model.basin.greenampt.GriddedGreenAmptInput;
import hms.model.basin.greenampt.GriddedScsLoss;
import hms.model.basin.greenampt.GriddedSmaLoss;
import hms.model.basin.greenampt.GriddedSoilMoistureAccount;
import hms.model.basin.greenampt.InitialConstantLoss;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.greenampt.LayeredGreenAmptLoss;
import hms.model.basin.greenampt.LayeredGreenAmptLossMethod;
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
import hms.model.basin.greenampt.SmithParlangeLoss;
import hms.model.basin.greenampt.SoilModel;
import hms.model.basin.greenampt.SoilMoistureMethod;
import hms.model.basin.identifiers.CellIdentifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.CapacityMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.interception.InterceptionComponent;
import hms.model.basin.loss.LossComponent;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.loss.LossRateComponent;
import hms.model.basin.loss.LossState;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.basin.mesh.BasinComponent;
import hms.model.basin.mesh.MeshParameter;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.quality.WaterQualityComponent;
import hms.model.basin.sediment.EbwModel;
import hms.model.basin.sediment.ElaModel;
import hms.model.basin.sediment.MsdpmModel;
import hms.model.basin.sediment.MusleModel;
import hms.model.basin.sediment2.SedimentProperties;
import hms.model.basin.snow.GriddedEnergyBudget;
import hms.model.basin.snow.GriddedSnowModel;
import hms.model.basin.snow.GriddedSnowState;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.InitialConditionMethod;
import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.SubbasinSnowState;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.surface.SurfaceStorageRouting;
import hms.model.basin.transform.KinematicWaveTransform;
import hms.model.basin.transform.SGraphUnitHydrograph;
import hms.model.basin.transform.ScsUnitHydrograph;
import hms.model.basin.transform.SnyderUnitHydrograph;
import hms.model.basin.transform.TabularUnitHydrograph;
import hms.model.basin.transform.UnitGraphTransform;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.StructuredDiscretization;
import hms.model.data.DataElement;
import hms.model.data.DataEntry;
import hms.model.data.DataGage;
import hms.model.data.GridType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.UnitPair;
import hms.model.element.ElementType;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.terrain.raster.Grid;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.ToDoubleBiFunction;

import org.locationtech.jts.geom.Coordinate;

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
	private BasinCanopy firstCanopy;
	private BasinCanopy secondCanopyEditor;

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
	private final ParamRange slope = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
	private ErosionProperties erosionProperties;
	private CellGrid cellGrid;
	private SedimentLoadSeries sedimentLoad;
	private ComputeSettings nonCohesiveSettings;
	private SedimentProperties sedimentProperties = new SedimentProperties();

	private LossRateMethod lossRateMethod;
	private LossCalculation lossModel;
	/** The grids and scales of a gridded loss method; null for another method. */
	private hms.model.basin.greenampt.BasinElement griddedLoss;
	/** A gridded loss in a run: a loss-rate method for each cell, and each cell's share of the area. */
	private List<LossRateMethod> cellLossMethods;
	private double[] cellShares;
	/** Each cell's excess of the step computed last by a gridded loss. */
	private double[] cellExcess;
	/** Each cell's own gridded rain of the step read last; null when the precipitation is not gridded over cells. */
	private double[] cellRain;
	/** The subbasin's precipitation of the step computed last, before its snowpack and canopy. */
	private double stepRain;
	/** The loss model of a kinematic wave subbasin's second plane in a run; null before its first step. */
	private LossCalculation secondLossModel;
	/** The period whose runoff was computed last; an element downstream asks for it again. */
	private int runoffPeriod = -1;
	/** The outflow at the window's first time the reset set (the initial baseflow), before any blending. */
	private double initialFlow;
	/** The precipitation and excess depth of each period of the run computed last (spatial results). */
	private final Map<Integer, double[]> periodDepths = new ConcurrentHashMap<>();
	/** Each cell's excess depth of each period of the run computed last, by a gridded loss or surface. */
	private final Map<Integer, double[]> periodCellExcess = new ConcurrentHashMap<>();
	/** Each cell's own gridded rain of each period of the run computed last. */
	private final Map<Integer, double[]> periodCellRain = new ConcurrentHashMap<>();
	/** The places of the grid cells gridded precipitation reads (rainCell), kept so that its lookup finds them again. */
	private final Map<CellElement, Locatable> rainCells = new ConcurrentHashMap<>();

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
		if ( source.baseflow != null )
		{
			baseflow = new BaseflowParameters( baseflowMethod, this );
			copyParameters( source.baseflow.getParameters(), baseflow.getParameters() );
		}
		waterQuality = source.waterQuality;
		erosionMethod = source.erosionMethod;
		if ( source.griddedSnow instanceof GriddedSnowModel hybrid )
			griddedSnow = new GriddedSnowModel( hybrid, this );
		else if ( source.griddedSnow instanceof GriddedEnergyBudget energy )
			griddedSnow = new GriddedEnergyBudget( energy, this );
		if ( source.erosion != null )
		{
			// the copy gets its own erosion model of the method, with the source's parameters
			erosionMethod = ErosionMethod.NONE;
			setErosionMethod( source.erosionMethod );
			if ( erosion != null )
				erosion.copyStateFrom( source.erosion );
		}
		if ( source.transform instanceof TwoDModel )
			transform = new TwoDModel( (TwoDModel)source.transform, this );
		else if ( source.transform instanceof ModClarkTransform modClark )
		{
			transform = new ModClarkTransform( this );
			( (ClarkTransform)transform ).copyFrom( modClark );
		}
		else if ( source.transform instanceof ClarkTransform )
			transform = new ClarkTransform( (ClarkTransform)source.transform, this );
		else if ( source.transform instanceof BasinTransform other )
		{
			transform = null;
			setTransformMethod( transformMethod );
			( (BasinTransform)transform ).copyFrom( other );
		}
	}

	/**
	 * The other element's state (BasinElement4's) and, from a subbasin, its canopy, surface, loss,
	 * transform and baseflow methods and its second plane's canopy, surface and loss methods, with
	 * their parameters (a pasted subbasin).
	 */
	@Override
	public int copyStateFrom( BasinElement4 element )
	{
		super.copyStateFrom( element );
		if ( element instanceof SubbasinElement source && source != this )
		{
			setCanopyMethod( source.canopyMethod );
			setSurfaceMethod( source.surfaceMethod );
			setLossRateMethod( source.lossMethod );
			setBaseflowMethod( source.baseflowMethod );
			setTransformMethod( source.transformMethod );
			setSecondCanopyMethod( source.secondCanopyMethod );
			setSecondSurfaceMethod( source.secondSurfaceMethod );
			setSecondLossRateMethod( source.secondLossMethod );
			if ( canopy != null && source.canopy != null )
				copyParameters( source.canopy.getParameters(), canopy.getParameters() );
			if ( surface != null && source.surface != null )
				copyParameters( source.surface.getParameters(), surface.getParameters() );
			if ( loss != null && source.loss != null )
				copyParameters( source.loss.getParameters(), loss.getParameters() );
			if ( secondCanopy != null && source.secondCanopy != null )
				copyParameters( source.secondCanopy.getParameters(), secondCanopy.getParameters() );
			if ( secondSurface != null && source.secondSurface != null )
				copyParameters( source.secondSurface.getParameters(), secondSurface.getParameters() );
			if ( secondLoss != null && source.secondLoss != null )
				copyParameters( source.secondLoss.getParameters(), secondLoss.getParameters() );
			if ( baseflow != null && source.baseflow != null )
				copyParameters( source.baseflow.getParameters(), baseflow.getParameters() );
			if ( transform instanceof BasinTransform copy && source.transform instanceof BasinTransform other )
				copy.copyFrom( other );
		}
		return 0;
	}

	private static void copyParameters( ParameterBlock from, ParameterBlock to )
	{
		for ( String name : from.getNames() )
			to.setText( name, from.getText( name ) );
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
			notifyMethodChanged( l -> l.griddingModeChanged( method ) );
		}
		return canopy;
	}

	/** Tells the element's listeners (an editor window's) that one of its methods was replaced. */
	private void notifyMethodChanged( Consumer<BasinListenerAdapter> event )
	{
		List<Object> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<Object>( listeners );
		}
		for ( Object l : copy )
		{
			if ( l instanceof BasinListenerAdapter adapter )
				event.accept( adapter );
		}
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
	public BasinCanopy getFirstCanopy()
	{
		if ( firstCanopy == null && canopy != null && canopyMethod == GriddingMode.SIMPLE )
			firstCanopy = new BasinCanopy( this, canopy );
		return firstCanopy;
	}

	@Override
	public SurfaceParameters getSurfaceParameters()
	{
		return surface;
	}

	@Override
	public SurfaceParameters getSecondSurfaceParameters()
	{
		return secondSurface;
	}

	/** The second plane's simple canopy as the canopy editor edits it (see getFirstCanopy). */
	@Override
	public BasinCanopy getSecondCanopy()
	{
		if ( secondCanopyEditor == null && secondCanopy != null && secondCanopyMethod == GriddingMode.SIMPLE )
			secondCanopyEditor = new BasinCanopy( this, secondCanopy );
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
			griddedLoss = null;
			cellLossMethods = null;
			componentChanged();
			notifyMethodChanged( l -> l.lossRateMethodChanged( method ) );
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
			secondLossModel = null;
			componentChanged();
		}
		return secondLoss;
	}

	/** The parameters of the chosen loss method; null with no loss method. */
	public LossParameters getLossComponent()
	{
		return loss;
	}

	/** The canopy parameters of the chosen canopy method; null with no canopy method. */
	@Override
	public StorageComponent getStorageComponent()
	{
		return canopy;
	}

	/** A band's own loss model of the loss method; with no loss parameters all the water is passed on. */
	@Override
	public LossComponent copyLoss( LossComponent component )
	{
		if ( component instanceof LossParameters parameters )
			return new LossState.Band( newLossModel( parameters.getLossType(), parameters ),
				parameters.getLossType() );
		return new LossState.Band( null, LossMethodType.LOSS_RATE_NONE );
	}

	@Override
	public LossCalculation unregulatedStageSeries()
	{
		return getLossCalculation();
	}

	@Override
	public LossCalculation sortLinks()
	{
		if ( secondLossModel == null && secondLoss != null && !secondLossMethod.name().startsWith( "GRIDDED" ) )
			secondLossModel = newLossModel( secondLossMethod, secondLoss );
		return secondLossModel;
	}

	@Override
	public BaseflowParameters getBaseflowParameters()
	{
		return baseflow;
	}

	/**
	 * The loss model of the chosen loss method, made from the parameters the loss component read
	 * (SCS curve number, Green and Ampt, initial and constant, exponential, deficit and
	 * constant, linear deficit and constant, layered Green and Ampt, Smith and Parlange, soil
	 * moisture accounting); null for another method or none. It (or the gridded loss) is made once and
	 * kept until the loss method changes or a run checks the subbasin (then it is made anew from the
	 * parameters as edited).
	 */
	public LossCalculation getLossCalculation()
	{
		if ( lossModel == null && griddedLoss == null && loss != null )
			lossModel = newLossModel( lossMethod, loss );
		return lossModel;
	}

	/**
	 * A loss model of the method made from the parameters; null for a gridded method (whose
	 * grids and scales are kept as the subbasin's gridded loss instead), another method or none.
	 */
	public LossCalculation newLossModel( LossMethodType lossMethod, LossParameters loss )
	{
		LossCalculation lossModel = null;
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
				case LINEAR_DEFICIT_CONSTANT:
				{
					DeficitConstantLoss model = new DeficitConstantLoss( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				case GRIDDED_SCS_LOSS:
				{
					GriddedScsLoss model = new GriddedScsLoss( this );
					model.setCurveNumberGridName( loss.getText( "Curve Number Grid" ) );
					if ( loss.getText( "Potential Retention Scale Factor" ) != null )
						model.setPotentialRetentionText( loss.getText( "Potential Retention Scale Factor" ) );
					if ( loss.getText( "Initial Abstraction Ratio" ) != null )
						model.setInitialAbstractionRatioText( loss.getText( "Initial Abstraction Ratio" ) );
					griddedLoss = model;
					break;
				}
				case GRIDDED_DEFICIT_CONSTANT:
				{
					GriddedDeficitConstantInput model = new GriddedDeficitConstantInput( this );
					model.setInitialLossGrid( loss.getText( "Moisture Deficit Grid" ) );
					model.setMaximumLossGrid( loss.getText( "Maximum Deficit Grid" ) );
					model.setConstantLossGrid( loss.getText( "Percolation Rate Grid" ) );
					model.setImperviousGrid( loss.getText( "Impervious Area Grid" ) );
					model.setInitialLossRatio( loss.getText( "Initial Deficit Scale" ) );
					model.setMaximumLossRatio( loss.getText( "Maximum Deficit Scale" ) );
					model.setConstantLossRatio( loss.getText( "Percolation Rate Scale" ) );
					model.setImperviousRatio( loss.getText( "Impervious Area Scale" ) );
					griddedLoss = model;
					break;
				}
				case GRIDDED_GREEN_AMPT:
				{
					GriddedGreenAmptInput model = new GriddedGreenAmptInput( this );
					// a grid left unnamed is "", as the method starts it, so that its check names it
					model.setMoistureDeficitGrid( Objects.toString( loss.getText( "Moisture Deficit Grid" ), "" ) );
					model.setInitialContentGrid( Objects.toString( loss.getText( "Initial Content Grid" ), "" ) );
					model.setMaximumContentGrid( Objects.toString( loss.getText( "Saturated Content Grid" ), "" ) );
					model.setSuctionGrid( Objects.toString( loss.getText( "Wetting Front Suction Grid" ), "" ) );
					model.setConductivityGrid( Objects.toString( loss.getText( "Hydraulic Conductivity Grid" ), "" ) );
					model.setImperviousGrid( Objects.toString( loss.getText( "Impervious Area Grid" ), "" ) );
					if ( loss.getText( LossParameters.INITIAL_VARIABLE ) != null )
						model.setInitialVariable( InitialVariable.fromName( loss.getText( LossParameters.INITIAL_VARIABLE ) ) );
					griddedLoss = model;
					break;
				}
				case GRIDDED_SOIL_MOISTURE_ACCOUNT:
				{
					GriddedSoilMoistureAccount model = new GriddedSmaLoss( this );
					List<PropertyEntry> entries = new ArrayList<>();
					for ( String name : loss.getNames() )
					{
						if ( loss.getText( name ) != null )
							entries.add( new PropertyEntry( name, loss.getText( name ) ) );
					}
					model.applyLossRecords( entries );
					griddedLoss = model;
					break;
				}
				case LAYERED_GREEN_AMPT:
				{
					LayeredGreenAmptLoss model = new LayeredGreenAmptLoss( this );
					model.setParameters( loss );
					model.setUpperThickness( loss.getValue( "Layer 1 Thickness", 0.0 ) );
					model.setLowerLayer( loss.getValue( "Layer 2 Hydraulic Conductivity", 0.0 ),
						loss.getValue( "Layer 2 Wetting Front Suction", 0.0 ), loss.getValue( "Layer 2 Moisture Deficit", 0.0 ) );
					lossModel = model;
					break;
				}
				case SMITH_PARLANGE:
				{
					SmithParlangeLoss model = new SmithParlangeLoss( this );
					model.setParameters( loss );
					lossModel = model;
					break;
				}
				case SOIL_MOISTURE_ACCOUNT:
				{
					SoilModel model = new SoilModel( this );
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
	 * Chooses the transform. The 2-D diffusion wave gets its mesh model, Clark and ModClark their
	 * unit hydrograph transforms (ClarkTransform, ModClarkTransform), the SCS, Snyder,
	 * user-specified unit hydrograph and S-graph methods theirs (hms.model.basin.transform) and
	 * kinematic wave its planes and channel; without a transform (null) the excess runs off within
	 * its step.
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
			else if ( method == TransformMethod.MOD_CLARK )
				transform = new ModClarkTransform( this );
			else if ( method == TransformMethod.SCS_TRANSFORM )
				transform = new ScsUnitHydrograph( this );
			else if ( method == TransformMethod.SNYDER )
				transform = new SnyderUnitHydrograph( this );
			else if ( method == TransformMethod.TABULAR_TRANSFORM )
				transform = new TabularUnitHydrograph( this );
			else if ( method == TransformMethod.S_GRAPH_TRANSFORM )
				transform = new SGraphUnitHydrograph( this );
			else if ( method == TransformMethod.KINEMATIC_WAVE )
				transform = new KinematicWaveTransform( this );
			else
				transform = null;
			componentChanged();
			notifyMethodChanged( l -> l.transformMethodChanged( method ) );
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
			notifyMethodChanged( l -> l.baseflowMethodChanged( method ) );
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

	/**
	 * Chooses the erosion method; its component holds the method's parameters (MUSLE, build-up
	 * wash-off, the LA debris and MSDPM methods, the USGS long-term and emergency assessment
	 * methods, 2-D sediment transport, gridded RHEM; null for none, lumped and 2-D RHEM and an
	 * unknown method). The new method keeps the gradation curve and concentration exponent of the
	 * one it replaces; the subbasin's listeners are told.
	 */
	@Override
	public hms.model.basin.erosion.BasinElement setErosionMethod( ErosionMethod method )
	{
		if ( method != erosionMethod )
		{
			erosionMethod = method;
			hms.model.basin.erosion.BasinElement old = erosion;
			erosion = switch ( method )
			{
				case MUSLE -> new MusleModel( this );
				case BUILD_UP_WASH_OFF -> new EbwModel( this );
				case LA_DEBRIS_FLOW, LA_DEBRIS_FLOW_2T5 -> new ElaModel( this, method );
				case MSDPM -> new MsdpmModel( this );
				case USGS_LONG_TERM -> new LongTermErosion( this );
				case USGS_EMERGENCY_ASSESSMENT -> new UsgsEmergencyErosion( this );
				case TWO_D_ST -> new SedimentParameters( this );
				case GRIDDED_RHEM -> new GriddedRhemErosion( this );
				default -> null;
			};
			if ( old != null && erosion != null )
				erosion.copyStateFrom( old );
			if ( noErosion != null )
				noErosion.setType( method );
			componentChanged();
			notifyMethodChanged( l -> l.erosionMethodChanged( method ) );
		}
		return erosion;
	}

	/** The erosion method chosen; NONE without one. */
	@Override
	public ErosionMethod getErosionMethod()
	{
		return erosionMethod == null ? ErosionMethod.NONE : erosionMethod;
	}

	/** The component of the erosion method chosen; null for none. */
	public hms.model.basin.erosion.BasinElement getErosion()
	{
		return erosion;
	}

	/** The erosion model the run's output variables are chosen by: with no method chosen, no erosion. */
	@Override
	public hms.model.basin.erosion.BasinElement getErosionElement()
	{
		return getErosionModel();
	}

	/** The subbasin's slope (percent) the erosion methods compute with. */
	public ParamRange getSlope()
	{
		return slope;
	}

	/** The slope as a ratio (the percent over 100); 0 when not set. */
	@Override
	public double getBedSlope()
	{
		return slope.isDefined() ? slope.value() / 100.0 : 0.0;
	}

	/** The subbasin's load is the erosion method's. */
	@Override
	public SedimentLoadSeries createSedimentLoad()
	{
		sedimentLoad = super.createSedimentLoad();
		return sedimentLoad;
	}

	@Override
	public ErosionProperties getErosionProperties()
	{
		return erosionProperties;
	}

	/**
	 * The model of the erosion method chosen; with none chosen, a model of no erosion (what the
	 * sediment editor edits until a method is chosen), which the run does not compute.
	 */
	@Override
	public synchronized hms.model.basin.erosion.BasinElement getErosionModel()
	{
		if ( erosion != null )
			return erosion;
		if ( noErosion == null )
			noErosion = new NoErosion( this, erosionMethod == null ? ErosionMethod.NONE : erosionMethod );
		return noErosion;
	}

	private NoErosion noErosion;

	@Override
	public CellGrid getCellGrid()
	{
		return cellGrid;
	}

	public void setCellGrid( CellGrid cellGrid )
	{
		this.cellGrid = cellGrid;
	}

	/** Another discretization: the next run reads the cells of its file. */
	@Override
	public void setDiscretization( Discretization discretization )
	{
		if ( discretization != getDiscretization() )
			cellGrid = null;
		super.setDiscretization( discretization );
	}

	/**
	 * The grid cells of the subbasin's discretization, read from its file (a grid cell file, or the
	 * discretization layer of a SQLite or HDF file); null when the file holds none for the
	 * subbasin or no reader takes it.
	 */
	private CellGrid readCellGrid()
	{
		String path = getDiscretization().getPath();
		if ( path == null || path.isEmpty() )
			return null;
		try
		{
			SubbasinGridCells gridCells = new SubbasinGridCells( GridSource.builder()
				.setPath( path ).setVariable( "discretization" ).setSubbasins( Set.of( getName() ) ).build().read(), false );
			// a Structured cell file's cell lies at its centre in its own cell size and coordinate system
			if ( getDiscretization() instanceof StructuredDiscretization structured )
				for ( CellElement cell : (List<CellElement>)gridCells.getElements() )
					if ( cell.getPlace() == null )
						cell.setLocation( new CellLocation( null, ( cell.getX() + 0.5 ) * structured.getCellSize(),
							( cell.getY() + 0.5 ) * structured.getCellSize(), "EPSG:" + structured.getProjection() ) );
			return new CellGrid()
			{
				@Override
				public int getCellCount()
				{
					return gridCells.getElementCount();
				}

				@Override
				@SuppressWarnings( "unchecked" )
				public List<CellElement> getCells()
				{
					return gridCells.getElements();
				}

				@Override
				public Subbasin2 getCellElement()
				{
					return SubbasinElement.this;
				}
			};
		}
		catch ( RuntimeException e )
		{
			// "No grid cells found" for the subbasin, or a file type no reader takes
			return null;
		}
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
		if ( lossRateMethod == null && ( getLossCalculation() != null || griddedLoss != null ) )
			lossRateMethod = lossRateMethodFor( new BasinElement5( null, 0, 0, getArea().getHecValue().value() ) );
		return lossRateMethod;
	}

	/** A loss-rate method of the chosen loss method computing on the cell; null for none. */
	private LossRateMethod lossRateMethodFor( BasinElement5 cell )
	{
		LossRateMethod lossRateMethod = null;
		{
			switch ( lossMethod )
			{
				case GRIDDED_SCS_LOSS:
				case SCS_LOSS:
					lossRateMethod = new ScsLossMethod( cell );
					break;
				case GRIDDED_GREEN_AMPT:
				case GREEN_AMPT:
					lossRateMethod = new GreenAmptLossMethod( cell );
					break;
				case INITIAL_CONSTANT:
					lossRateMethod = new InitialConstantLossMethod( cell );
					break;
				case EXPONENTIAL:
					lossRateMethod = new ExponentialLossMethod( cell );
					break;
				case LAYERED_GREEN_AMPT:
					lossRateMethod = new LayeredGreenAmptLossMethod( cell );
					break;
				case GRIDDED_DEFICIT_CONSTANT:
				case DEFICIT_CONSTANT:
					lossRateMethod = new DeficitConstantLossMethod( cell );
					break;
				case GRIDDED_SOIL_MOISTURE_ACCOUNT:
				case SOIL_MOISTURE_ACCOUNT:
					lossRateMethod = new SoilMoistureMethod( cell );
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

	/**
	 * Writes the subbasin's block: the common lines, the flow ratio when the basin uses them, its observed SWE gage, then each method the subbasin uses with the
	 * parameters its component holds, under the keywords the basin reader reads (its discretization
	 * when it has cells, Canopy, Surface,
	 * LossRate, Transform, Baseflow, Erosion; a kinematic wave subbasin's second plane as Canopy2,
	 * Surface2 and LossRate2, after the first plane's; last the snow method and its bands, Snow).
	 */
	@Override
	public void writeData( PrintWriter writer )
	{
		super.writeData( writer );
		if ( getBasin().isFlowRatioEnabled() )
			writer.println( "     Flow Ratio: " + getFlowRatio() );
		if ( !getObservedSweGage().isEmpty() )
			writer.println( "     Observed SWE Gage: " + getObservedSweGage() );
		if ( !isLumped() )
			getDiscretization().write( writer );
		if ( !none( canopyMethod, GriddingMode.NONE ) )
		{
			writer.println( "     Canopy: " + canopyMethod );
			if ( canopy != null )
				canopy.write( writer );
		}
		if ( !none( surfaceMethod, SurfaceMethod.NONE ) )
		{
			writer.println( "     Surface: " + surfaceMethod );
			if ( surface != null )
				surface.write( writer );
		}
		if ( !none( lossMethod, LossMethodType.LOSS_RATE_NONE ) )
		{
			writer.println( "     LossRate: " + lossMethod );
			if ( loss != null )
				loss.write( writer );
		}
		if ( transform instanceof TwoDModel mesh )
		{
			// the mesh writes its own Transform line and settings
			mesh.printSummary( writer );
		}
		else if ( !none( transformMethod, TransformMethod.TRANSFORM_NONE ) )
		{
			writer.println( "     Transform: " + transformMethod );
			if ( transform instanceof BasinTransform unitHydrograph )
				unitHydrograph.writeParameters( writer );
		}
		if ( !none( baseflowMethod, BaseflowMethod.BASEFLOW_NONE ) )
		{
			writer.println( "     Baseflow: " + baseflowMethod );
			if ( baseflow != null )
				baseflow.write( writer );
		}
		if ( !none( erosionMethod, ErosionMethod.NONE ) )
		{
			writer.println( "     Erosion: " + erosionMethod );
			if ( erosion != null )
				erosion.writeSummary( writer );
		}
		if ( transformMethod == TransformMethod.KINEMATIC_WAVE )
		{
			if ( !none( secondCanopyMethod, GriddingMode.NONE ) )
			{
				writer.println( "     Canopy2: " + secondCanopyMethod );
				if ( secondCanopy != null )
					secondCanopy.write( writer );
			}
			if ( !none( secondSurfaceMethod, SurfaceMethod.NONE ) )
			{
				writer.println( "     Surface2: " + secondSurfaceMethod );
				if ( secondSurface != null )
					secondSurface.write( writer );
			}
			if ( !none( secondLossMethod, LossMethodType.LOSS_RATE_NONE ) )
			{
				writer.println( "     LossRate2: " + secondLossMethod );
				if ( secondLoss != null )
					secondLoss.write( writer );
			}
		}
		if ( super.getRoutingComponent() instanceof SnowMethod.LumpedSnow snow )
		{
			writer.println( "     Snow: " + getSnowMethod() );
			snow.write( writer );
		}
		if ( griddedSnow != null )
			griddedSnow.printParameters( writer );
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
		cellLossMethods = null;
		secondLossModel = null;
		runoffPeriod = -1;
		periodDepths.clear();
		periodCellExcess.clear();
		periodCellRain.clear();
		cellRain = null;
		if ( cellGrid == null && !isLumped() )
			cellGrid = readCellGrid();
		if ( transform instanceof ModClarkTransform modClark )
			modClark.setCells( cellGrid == null ? null : cellGrid.getCells() );
		if ( transform instanceof BasinTransform )
			transform.initialize();
		if ( baseflow != null )
			baseflow.startRun();
		// the flow at the window's first time: the baseflow's initial discharge, before any runoff
		double initial = 0.0;
		if ( baseflow != null )
			initial = baseflow.getInitialFlow( getSimulationRun() == null ? null : getSimulationRun().getStartTime() );
		initialFlow = initial * outflowRatio();
		getOutflow().setValue( 0, initialFlow );
		if ( super.getRoutingComponent() instanceof SnowMethod.LumpedSnow snow )
			snow.startRun( getUnitSystem() == 1 ? 32.0 : 0.0 );
		snowCells = null;
		indexCells = null;
		firstPlane = new PlaneCanopy();
		secondPlane = new PlaneCanopy();
		surfaceRouting = null;
		secondSurfaceRouting = null;
		cellSurfaces = null;
	}

	/** The second plane's simple or dynamic surface of the run being computed; null before its first step. */
	private SurfaceStorageRouting secondSurfaceRouting;

	/** A gridded surface in a run: each cell's storage; null before the run's first step. */
	private List<SurfaceStorageRouting> cellSurfaces;

	/** Whether the kinematic wave's second plane has a simple or dynamic surface. */
	private boolean secondSurfaced()
	{
		return ( secondSurfaceMethod == SurfaceMethod.DYNAMIC || secondSurfaceMethod == SurfaceMethod.SIMPLE )
			&& secondSurface != null;
	}

	/**
	 * The runoff and infiltration (MM or IN) of a gridded surface over the step: each cell of the
	 * subbasin's cell grid holds the water in its own storage, its capacity the surface's capacity
	 * grid at the cell, which its own loss-rate method (of the gridded or lumped loss) takes in
	 * from; both are the cells' figures weighted by their areas. Null when the subbasin has no grid
	 * cells (reported), a cell's capacity is missing or its loss could not compute.
	 */
	private double[] griddedSurfaceRunoff( HecTime time, double precipitation, int interval, LossCalculation lossCalculation )
	{
		if ( cellSurfaces == null )
		{
			cellSurfaces = new ArrayList<>();
			List<CellElement> cells = cellGrid == null ? List.of() : cellGrid.getCells();
			double total = 0.0;
			for ( CellElement cell : cells )
				total += cell.getArea();
			List<BasinElement5> runCells = new ArrayList<>();
			if ( cells.isEmpty() || !( total > 0.0 ) )
			{
				reportNoCells();
				return null;
			}
			else
			{
				cellShares = new double[cells.size()];
				for ( int i = 0; i < cells.size(); i++ )
				{
					CellElement cell = cells.get( i );
					runCells.add( runCell( cell ) );
					cellShares[i] = cell.getArea() / total;
				}
			}
			hms.model.basin.greenampt.BasinElement source = griddedLoss != null ? griddedLoss
				: (hms.model.basin.greenampt.BasinElement)lossCalculation;
			for ( int i = 0; i < runCells.size(); i++ )
			{
				BasinElement5 cell = runCells.get( i );
				double capacity = surface.getCapacityAt( cell.getLocation() );
				if ( Double.isNaN( capacity ) )
					return null;
				SurfaceStorageRouting cellSurface = new SurfaceStorageRouting( this,
					surface, interval, capacity );
				LossRateMethod cellMethod = source == null ? null : lossRateMethodFor( cell );
				if ( cellMethod != null )
				{
					if ( cellMethod.computeLossRate( source ) < 0 || cellMethod.getState() == null )
						return null;
					if ( cellMethod.getState() instanceof LossModel model )
						model.setIntervalMinutes( interval );
					cellSurface.setLoss( cellMethod.getState() );
				}
				cellSurfaces.add( cellSurface );
			}
		}
		double runoff = 0.0;
		double infiltration = 0.0;
		cellExcess = new double[cellSurfaces.size()];
		for ( int i = 0; i < cellSurfaces.size(); i++ )
		{
			SurfaceStorageRouting cellSurface = cellSurfaces.get( i );
			if ( cellSurface.routeStorage( time.getLocalDateTime(), cellWater( i, precipitation ), 0.0, firstPlane.demand ) < 0 )
				return null;
			if ( simpleUptake( canopy ) && cellSurface.getLoss() instanceof LossModel soil )
				soil.takeUptake( cellSurface.getRemainingDemand() );
			cellExcess[i] = cellSurface.getRunoff();
			runoff += cellShares[i] * cellExcess[i];
			infiltration += cellShares[i] * cellSurface.getInfiltration();
		}
		return new double[] { runoff, infiltration };
	}

	/** The simple or dynamic surface of the run being computed; null before its first step. */
	private SurfaceStorageRouting surfaceRouting;

	/**
	 * A plane's simple canopy in a run: the water it holds (MM or IN; NaN before its first step), its
	 * capacity (its capacity method's, see CapacityMethod.of), the step's evapotranspiration it could
	 * not supply (which the surface storage then gives) and the area-weighted mean of its crop
	 * coefficient grid over the cells (NaN before its first step).
	 */
	private static final class PlaneCanopy
	{
		double storage = Double.NaN, capacity, demand, cropGridMean = Double.NaN;
	}

	/** The first plane's canopy in the run and a kinematic wave's second plane's (its own Canopy2). */
	private PlaneCanopy firstPlane = new PlaneCanopy(), secondPlane = new PlaneCanopy();

	/**
	 * The water that passes a simple (gridded simple, dynamic) canopy over the step: the precipitation fills the canopy's
	 * storage (starting at its initial percent of the capacity; the capacity is the canopy's, or
	 * the mean of its capacity grid over the cells) up to its capacity and the rest
	 * falls through; the met model's potential evapotranspiration times the crop coefficient then
	 * empties the storage, in every step or, when the canopy says "Dry Periods Only", in steps
	 * without precipitation (what the storage cannot supply is left to the surface, the plane's demand).
	 * Without a simple canopy all of the precipitation passes.
	 */
	private double intercept( PlaneCanopy plane, CanopyParameters canopy, GriddingMode canopyMethod, double precipitation,
		HecTime start, int interval )
	{
		if ( canopy == null || canopyMethod == GriddingMode.NONE || canopyMethod == GriddingMode.UNSPECIFIED )
			return precipitation;
		if ( Double.isNaN( plane.storage ) )
		{
			plane.capacity = CapacityMethod.of( this, canopy ).getStorageCapacity();
			plane.storage = plane.capacity * canopy.getValue( CanopyParameters.INITIAL_STORAGE, 0.0 ) / 100.0;
		}
		double capacity = plane.capacity;
		plane.storage += precipitation;
		double through = Math.max( plane.storage - capacity, 0.0 );
		plane.storage -= through;
		MetModel met = getMet();
		boolean dryOnly = canopy.getText( "Evapotranspiration" ).toLowerCase( Locale.ROOT ).startsWith( "dry" );
		plane.demand = 0.0;
		if ( met != null && !( dryOnly && precipitation > 0.0 ) )
		{
			double et = met.getPotentialEt( getName(), TimeStep.of( start, interval ) )
				* cropCoefficient( plane, canopy, start, interval );
			// the met model's depth (MM or IN) in the subbasin's units
			if ( ( met.getUnitSystem() == 1 ) != ( getUnitSystem() == 1 ) )
				et = getUnitSystem() == 1 ? et / 25.4 : et * 25.4;
			plane.demand = Math.max( et - plane.storage, 0.0 );
			plane.storage = Math.max( plane.storage - et, 0.0 );
		}
		return through;
	}

	/** Whether the canopy's plant uptake method is Simple. */
	private static boolean simpleUptake( CanopyParameters canopy )
	{
		return canopy != null && canopy.getText( "Uptake Method" ).equalsIgnoreCase( "simple" );
	}

	/**
	 * The canopy's crop coefficient over the step: the value of its crop coefficient gage over the
	 * step where it names one, else the area-weighted mean of its crop coefficient grid over the
	 * subbasin's cells (cells without a value left out, as GridAverageCapacity does for capacity)
	 * where it names one, else its constant crop coefficient.
	 */
	private double cropCoefficient( PlaneCanopy plane, CanopyParameters canopy, HecTime start, int interval )
	{
		String gageName = canopy.getText( CanopyParameters.CROP_GAGE );
		if ( !gageName.isEmpty() )
		{
			DataGage gage = ModelRegistry.findGage( gageName, hms.model.data.GageType.CROP_COEFFICIENT );
			if ( gage != null )
			{
				HecTime end = new HecTime( start );
				end.addMinutes( interval );
				hec.heclib.util.doubleArrayContainer values = new hec.heclib.util.doubleArrayContainer();
				gage.getIntervalValues( start, end, interval, getUnitSystem(), 1, values );
				if ( values.length > 1 && values.array[1] != -Float.MAX_VALUE )
					return values.array[1];
			}
		}
		String gridName = canopy.getText( CanopyParameters.CROP_GRID );
		if ( !gridName.isEmpty() && hasGrid() )
		{
			if ( Double.isNaN( plane.cropGridMean ) )
			{
				plane.cropGridMean = canopy.getValue( CanopyParameters.CROP_COEFFICIENT, 1.0 );
				DataEntry data = ModelRegistry.getData( gridName, GridType.CROP_COEFFICIENT );
				double totalArea = 0.0;
				double total = 0.0;
				for ( CellElement cell : data == null ? List.<CellElement>of() : getGrid().getCells() )
				{
					int[] at = cell.getLocation().getGridCell( data.getGridInfo() );
					double value = data.getValue( at[0], at[1] );
					if ( value != -Float.MAX_VALUE )
					{
						totalArea += cell.getArea();
						total += cell.getArea() * value;
					}
				}
				if ( totalArea > 0.0 )
					plane.cropGridMean = total / totalArea;
			}
			return plane.cropGridMean;
		}
		return canopy.getValue( CanopyParameters.CROP_COEFFICIENT, 1.0 );
	}

	/**
	 * The runoff of one period: the met model's precipitation for the subbasin over the period, its
	 * excess after the loss (all of it without a loss method), the excess turned into direct runoff
	 * by the transform (without one, the excess volume on the area leaves within the period), and
	 * the baseflow added (fed by the water the loss took in where the baseflow method routes it). FAILED when the loss or transform could not compute, or the
	 * precipitation is missing and the met model does not take missing data as none.
	 */
	@Override
	ComputeState computePeriodData( int period, HecTime time, int interval )
	{
		if ( period == runoffPeriod )
			return ComputeState.PERIOD_COMPUTED;
		HecTime start = new HecTime( time );
		start.addMinutes( -interval );
		stepRain = getPrecipitation( start, interval );
		double precipitation = snowmelt( stepRain, start, interval );
		if ( Double.isNaN( precipitation ) )
		{
			setComputeState( ComputeState.FAILED );
			return ComputeState.FAILED;
		}
		double rain = precipitation;
		precipitation = intercept( firstPlane, canopy, canopyMethod, precipitation, start, interval );
		double excess = precipitation;
		LossCalculation lossCalculation = getLossCalculation();
		boolean griddedSurface = ( surfaceMethod == SurfaceMethod.GRIDDED_SIMPLE || surfaceMethod == SurfaceMethod.GRIDDED_DYNAMIC )
			&& surface != null;
		if ( griddedLoss != null && !griddedSurface )
		{
			excess = griddedExcess( time, precipitation, interval );
			if ( Double.isNaN( excess ) )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
		}
		LossRateMethod method = griddedLoss != null ? null : getLossMethod();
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
		else if ( method == null && lossCalculation instanceof LossModel model )
		{
			// a loss model with no loss-rate method of its own computes directly
			model.setIntervalMinutes( interval );
		}
		LossCalculation computing = method != null && method.getState() != null ? method.getState() : lossCalculation;
		double toSoil = Double.NaN;
		if ( griddedSurface )
		{
			// each cell's surface holds its water; the cell's own loss takes in what it lets through
			double[] routed = griddedSurfaceRunoff( time, excess, interval, lossCalculation );
			if ( routed == null )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			excess = routed[0];
			toSoil = routed[1];
		}
		else if ( ( surfaceMethod == SurfaceMethod.DYNAMIC || surfaceMethod == SurfaceMethod.SIMPLE ) && surface != null )
		{
			// the surface holds the water; its loss takes in what the limit (if any) lets through
			if ( surfaceRouting == null )
				surfaceRouting = new SurfaceStorageRouting( this, surface, interval );
			surfaceRouting.setLoss( computing );
			if ( surfaceRouting.routeStorage( time.getLocalDateTime(), excess, 0.0, firstPlane.demand ) < 0 )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			excess = surfaceRouting.getRunoff();
			toSoil = surfaceRouting.getInfiltration();
		}
		else if ( computing != null )
		{
			if ( computing.computeLoss( time.getLocalDateTime(), precipitation, 0.0 ) < 0 )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			excess = computing.getOutflow();
		}
		// a simple plant uptake takes the evapotranspiration the canopy and surface could not supply
		// from the loss's soil (the cells of a gridded surface or loss from their own, each step)
		if ( computing instanceof LossModel soil && simpleUptake( canopy ) && !griddedSurface )
			soil.takeUptake( surfaceRouting != null ? surfaceRouting.getRemainingDemand() : firstPlane.demand );
		if ( transform instanceof KinematicWaveTransform kinematicWave )
		{
			// the second plane's precipitation through its own canopy (without one, the first's throughfall and demand)
			PlaneCanopy second = secondCanopy == null ? firstPlane : secondPlane;
			double secondPrecipitation = secondCanopy == null ? precipitation
				: intercept( secondPlane, secondCanopy, secondCanopyMethod, rain, start, interval );
			// the second plane's excess after its own loss (a loss method that is not gridded)
			double secondExcess = secondCanopy == null ? excess : secondPrecipitation;
			if ( secondLoss != null && !secondLossMethod.name().startsWith( "GRIDDED" ) )
			{
				if ( secondLossModel == null )
					secondLossModel = newLossModel( secondLossMethod, secondLoss );
				if ( secondLossModel instanceof LossModel model )
					model.setIntervalMinutes( interval );
				if ( secondLossModel != null && !secondSurfaced() )
				{
					if ( secondLossModel.computeLoss( time.getLocalDateTime(), secondPrecipitation, 0.0 ) < 0 )
					{
						setComputeState( ComputeState.FAILED );
						return ComputeState.FAILED;
					}
					secondExcess = secondLossModel.getOutflow();
				}
			}
			if ( secondSurfaced() )
			{
				// the second plane's surface holds its water; the second loss takes in from it
				if ( secondSurfaceRouting == null )
					secondSurfaceRouting = new SurfaceStorageRouting( this, secondSurface, interval );
				secondSurfaceRouting.setLoss( secondLoss != null && !secondLossMethod.name().startsWith( "GRIDDED" ) ? secondLossModel : null );
				if ( secondSurfaceRouting.routeStorage( time.getLocalDateTime(), secondPrecipitation, 0.0, second.demand ) < 0 )
				{
					setComputeState( ComputeState.FAILED );
					return ComputeState.FAILED;
				}
				secondExcess = secondSurfaceRouting.getRunoff();
			}
			if ( simpleUptake( secondCanopy == null ? canopy : secondCanopy ) && secondLossModel instanceof LossModel soil )
				soil.takeUptake( secondSurfaced() ? secondSurfaceRouting.getRemainingDemand() : second.demand );
			kinematicWave.setSecondPlaneExcess( secondExcess );
		}
		// 1 MM on KM2 is 1000 M3, 1 IN on MI2 is 2,323,200 FT3
		double area = getArea().getHecValue().value();
		double unitVolume = getUnitSystem() == 1 ? area * 27878400.0 / 12.0 : area * 1000.0;
		double direct;
		if ( transform instanceof BasinTransform unitHydrograph )
		{
			unitHydrograph.setExcess( excess );
			if ( unitHydrograph instanceof ModClarkTransform modClark )
				modClark.setCellExcess( griddedLoss != null || griddedSurface ? cellExcess : null );
			if ( unitHydrograph.advanceTimeStep( period, start, interval ) < 0 )
			{
				setComputeState( ComputeState.FAILED );
				return ComputeState.FAILED;
			}
			direct = unitHydrograph.getStepValue( period );
		}
		else
		{
			direct = excess * unitVolume / ( interval * 60.0 );
		}
		// the water the loss took in over the step, as a flow, feeds a baseflow that routes it
		double infiltration = ( Double.isNaN( toSoil ) ? Math.max( precipitation - excess, 0.0 ) : toSoil ) * unitVolume / ( interval * 60.0 );
		// soil moisture accounting: its groundwater layers' lateral flows feed the baseflow's layers
		double[] layerInflows = computing instanceof SoilModel sma ? new double[] { sma.getLayerState( 1 ).flow * unitVolume / ( interval * 60.0 ),
			sma.getLayerState( 2 ).flow * unitVolume / ( interval * 60.0 ) } : null;
		double base = baseflow == null ? 0.0 : baseflow.computeBaseflow( direct, infiltration, layerInflows, start, interval );
		getOutflow().setValue( period, ( direct + base ) * outflowRatio() );
		periodDepths.put( period, new double[] { precipitation, excess, base, rain } );
		if ( ( griddedLoss != null || griddedSurface ) && cellExcess != null )
			periodCellExcess.put( period, cellExcess );
		if ( cellRain != null )
			periodCellRain.put( period, cellRain );
		runoffPeriod = period;
		// the run's last period: with sediment on, the erosion method computes the subbasin's load
		if ( erosion != null && getBasin() != null && getBasin().hasSediment() && getSimulationRun() != null
			&& period == getSimulationRun().getPeriodCount() )
			erosion.getHandler().compute();
		// The run finishes the elements it left NOT_COMPUTED (prepareForRun: the residual flow).
		setComputeState( ComputeState.NOT_COMPUTED );
		return ComputeState.PERIOD_COMPUTED;
	}

	/**
	 * The excess of a gridded loss method over the step: each cell of the subbasin's cell grid
	 * computes its loss with its own loss-rate method, which samples the method's grids at the
	 * cell (at its centroid, a Structured cell's centre, or its column and row for a cell file's cell); the excess is the cells' excess weighted by their areas. NaN when the subbasin has no
	 * grid cells (reported) or a cell could not compute.
	 */
	private double griddedExcess( HecTime time, double precipitation, int interval )
	{
		if ( cellLossMethods == null )
		{
			cellLossMethods = new ArrayList<>();
			List<CellElement> cells = cellGrid == null ? List.of() : cellGrid.getCells();
			double total = 0.0;
			for ( CellElement cell : cells )
				total += cell.getArea();
			if ( cells.isEmpty() || !( total > 0.0 ) )
			{
				reportNoCells();
				cellLossMethods = null;
				return Double.NaN;
			}
			else
			{
				cellShares = new double[cells.size()];
				for ( int i = 0; i < cells.size(); i++ )
				{
					CellElement cell = cells.get( i );
					cellLossMethods.add( lossRateMethodFor( runCell( cell ) ) );
					cellShares[i] = cell.getArea() / total;
				}
			}
		}
		double excess = 0.0;
		cellExcess = new double[cellLossMethods.size()];
		for ( int i = 0; i < cellLossMethods.size(); i++ )
		{
			LossRateMethod cellMethod = cellLossMethods.get( i );
			if ( cellMethod == null )
				return Double.NaN;
			if ( cellMethod.getState() == null )
			{
				if ( cellMethod.computeLossRate( griddedLoss ) < 0 || cellMethod.getState() == null )
					return Double.NaN;
				if ( cellMethod.getState() instanceof LossModel model )
					model.setIntervalMinutes( interval );
			}
			if ( cellMethod.getState().computeLoss( time.getLocalDateTime(), cellWater( i, precipitation ), 0.0 ) < 0 )
				return Double.NaN;
			if ( simpleUptake( canopy ) && cellMethod.getState() instanceof LossModel soil )
				soil.takeUptake( firstPlane.demand );
			cellExcess[i] = cellMethod.getState().getOutflow();
			excess += cellShares[i] * cellExcess[i];
		}
		return excess;
	}

	/**
	 * The water reaching cell i over the step, the subbasin's being precipitation: under gridded
	 * rain the cell's own rain, unless the subbasin's snowpack or canopy changed the rain.
	 */
	private double cellWater( int i, double precipitation )
	{
		return cellRain == null || precipitation != stepRain ? precipitation : cellRain[i];
	}

	/** The series of a period's water a subbasin computes besides its outflow, and their C parts. */
	private static final SeriesKind[] PERIOD_KINDS = { SeriesKind.INCREMENTAL_PRECIP,
		SeriesKind.PRECIP_LOSS, SeriesKind.PRECIP_EXCESS, SeriesKind.BASEFLOW };
	private static final String[] PERIOD_PARTS = { "PRECIP-INC", "PRECIP-LOSS", "PRECIP-EXCESS", "FLOW-BASE" };

	/** The series of every element, and the subbasin's precipitation, loss, excess and baseflow. */
	@Override
	public List getDataTypes()
	{
		List list = super.getDataTypes();
		for ( SeriesKind kind : PERIOD_KINDS )
			list.add( SeriesTag.of( kind ) );
		// the series the snow method of the met model (the run's, else the last compute's) makes:
		// its gridded snow's, or the gridded temperature index packs' (they keep no melt rate ATI or storage)
		MetModel met = getMet();
		hms.model.basin.snow.BasinComponent held = griddedSnow;
		hms.model.basin.snow.BasinComponent snow = met == null ? null : getGriddedSnow( met.getSnowMethod() );
		griddedSnow = held; // listing keeps the subbasin's own gridded snow; one made for the list is not kept
		for ( DataElement data : snow == null ? List.<DataElement>of() : snow.getDataTypes() )
			list.add( SeriesTag.of( data.getKind() ) );
		if ( met != null && met.getSnowMethod() == hms.model.met.snow.SnowMethod.GRIDDED_TEMPERATURE_INDEX
			&& met.getElement( getName() ) != null && met.getElement( getName() ).getSnowData() instanceof SnowParamRow )
			for ( SeriesKind kind : new SeriesKind[] { SeriesKind.SWE, SeriesKind.COLD_CONTENT, SeriesKind.SNOW_LIQUID_WATER, SeriesKind.COLD_CONTENT_ATI } )
				list.add( SeriesTag.of( kind ) );
		return list;
	}

	/**
	 * The computed series of every element and, once a run computed, the precipitation, loss and
	 * excess depths (MM or IN) and the baseflow of each period, under the outflow's pathname with
	 * their own C part.
	 */
	@Override
	public List getTimeSeriesList()
	{
		List list = super.getTimeSeriesList();
		TimeSeriesRecord outflow = getOutflow();
		for ( int k = 0; k < PERIOD_KINDS.length && outflow.getStartTime() != null && !periodDepths.isEmpty(); k++ )
		{
			TimeSeriesRecord series = k == 3
				? new TimeSeriesRecord( DssDataType.INST_VAL, outflow.getUnitSystem(),
					new UnitPair( "M3/S", "CFS", UnitPair.factor( 120, 220 ) ) )
				: new TimeSeriesRecord( DssDataType.PER_CUM, getUnitSystem(),
					new MeasuredValue( "MM", "IN", MeasuredValue.convert( 101, 201 ) ) );
			series.setKind( PERIOD_KINDS[k] );
			series.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
			HmsTimeSeries path = outflow.getSeries();
			series.setPathname( path.aPart(), path.bPart(), PERIOD_PARTS[k], path.fPart() );
			for ( int i = 0; i < series.size(); i++ )
			{
				double[] d = periodDepths.get( i );
				// before the first period: no water yet, the baseflow is the initial one (a blend may have replaced the outflow)
				series.setValue( i, d == null ? ( k == 3 ? initialFlow : 0.0 ) : k == 1 ? d[0] - d[1] : d[k == 0 ? 3 : k - 1] );
			}
			list.add( series.getSeries() );
		}
		// the gridded snow's series a run computed, under the outflow's pathname with their own C part
		HmsTimeSeries path = outflow.getSeries();
		List<HmsTimeSeries> snowSeries = List.of();
		if ( griddedSnow != null && snowCells != null )
		{
			griddedSnow.setDssPath( path.aPart(), path.bPart(), path.fPart() );
			snowSeries = griddedSnow.getTimeSeriesOutputs();
		}
		else if ( indexSnow != null && indexCells != null )
		{
			indexSnow.setDssPath( path.aPart(), path.bPart(), path.fPart() );
			snowSeries = indexSnow.getTimeSeriesOutputs();
		}
		for ( HmsTimeSeries series : snowSeries )
			if ( ( (TimeSeriesRecord) series.getSource() ).hasData() )
				list.add( series );
		return list;
	}

	/**
	 * The water past snow and canopy and the excess depths (MM or IN), the baseflow and the
	 * precipitation before the canopy of the period in the run computed last; null when the period was not computed.
	 */
	public double[] getPeriodDepths( int period )
	{
		return periodDepths.get( period );
	}

	/** Each cell's excess depth of the period, in the order of the cells; null when the loss is not gridded. */
	public double[] getPeriodCellExcess( int period )
	{
		return periodCellExcess.get( period );
	}

	/** Each cell's own rain of the period, in the order of the cells; null when the precipitation is not gridded over cells. */
	public double[] getPeriodCellRain( int period )
	{
		return periodCellRain.get( period );
	}

	/**
	 * The precipitation (MM or IN) falling on the subbasin in each period of the run computed last,
	 * over its outflow's window: the water that comes into the subbasin.
	 */
	@Override
	public TimeSeriesRecord getInflow()
	{
		TimeSeriesRecord outflow = getOutflow();
		TimeSeriesRecord precipitation = new TimeSeriesRecord( DssDataType.PER_CUM,
			getUnitSystem(), new MeasuredValue( "MM", "IN", MeasuredValue.convert( 101, 201 ) ) );
		if ( outflow.getStartTime() != null )
		{
			precipitation.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
			for ( int i = 0; i < precipitation.getValueCount(); i++ )
			{
				double[] depths = periodDepths.get( i );
				precipitation.setValue( i, depths == null ? 0.0 : depths[3] );
			}
		}
		return precipitation;
	}

	/**
	 * The precipitation depth (MM or IN, the subbasin's units) of the step from start, as the met
	 * model computed it for the subbasin (the computation of its dataset); 0 without a met model or dataset. A missing
	 * value (a grid cell's too) is 0 when the met model allows missing data, NaN otherwise. Under gridded precipitation
	 * a subbasin of grid cells (of a cell file, numbered as the grid's or, discretized Structured under a gridded loss or surface, as its own, or of a SQLite or HDF file, placed by their centroids) takes each cell's own grid value (MM), weighted by the cell's area.
	 */
	double getPrecipitation( HecTime start, int interval )
	{
		MetModel met = getMet();
		if ( met == null )
			return 0.0;
		MetRecord record = met.findRecord( getName() );
		if ( !( record instanceof MetDataset dataset ) || dataset.getComputation() == null )
			return 0.0;
		boolean ownRain = getGriddedLoss() != null || surfaceMethod == SurfaceMethod.GRIDDED_SIMPLE || surfaceMethod == SurfaceMethod.GRIDDED_DYNAMIC;
		List<CellElement> cells = cellGrid == null || getDiscretization() instanceof StructuredDiscretization && !ownRain ? List.of() : cellGrid.getCells();
		double total = cells.stream().mapToDouble( CellElement::getArea ).sum();
		if ( met.getPrecipitation() instanceof GriddedPrecipitation gridded && total > 0.0 )
		{
			// the record's read cursor is past the run: the met model read the whole run first
			if ( gridded.getPrecipData() != null )
				gridded.getPrecipData().resetIndex();
			double rain = 0.0;
			cellRain = new double[cells.size()];
			for ( int i = 0; i < cells.size(); i++ )
			{
				cellRain[i] = gridded.getValue( rainCells.computeIfAbsent( cells.get( i ), this::rainCell ),
					TimeStep.of( start, interval ) ) / ( getUnitSystem() == 1 ? 25.4 : 1.0 );
				if ( Double.isNaN( cellRain[i] ) && met.isMissingDataAllowed() )
					cellRain[i] = 0.0;
				rain += cells.get( i ).getArea() / total * cellRain[i];
			}
			return rain;
		}
		double depth = dataset.getComputation().getValueFor( TimeStep.of( start, interval ) );
		if ( depth == -Float.MAX_VALUE || Double.isNaN( depth ) )
			return met.isMissingDataAllowed() ? 0.0 : Double.NaN;
		// the computation's series is in the met model's units
		return ( dataset.getUnitSystem() == 1 ) == ( getUnitSystem() == 1 ) ? depth
			: dataset.getComputation().getOutput().getConverter().convert( depth, getUnitSystem() );
	}

	/**
	 * Where gridded precipitation reads the grid cell: the grid's cell at the cell's centroid (a
	 * SQLite or HDF file's cell, or a Structured cell file's, numbered at its own cell size and
	 * coordinate system), or at its column and row (a cell file's cell, numbered as the grid's).
	 */
	private Locatable rainCell( CellElement cell )
	{
		Coordinate place = cell.getPlace();
		StructuredDiscretization structured = getDiscretization() instanceof StructuredDiscretization d ? d : null;
		return new CellLocation( new CellIdentifier( getName(), cell.getX(), cell.getY() ), cell.getX(), cell.getY(), null )
		{
			@Override
			public int[] getCellIndices( Grid grid )
			{
				if ( place != null )
					try ( CoordinateTransformer toGrid = CoordinateTransformer.builder().fromWgs84().to( grid.getCrs() ).build() )
					{
						return new int[] { grid.indexOf( toGrid.transform( place ) ) };
					}
				if ( structured != null )
					try ( CoordinateTransformer toGrid = CoordinateTransformer.builder()
						.source( ProjectionNames.toWkt( structured.getProjection() ) ).to( grid.getCrs() ).build() )
					{
						return new int[] { grid.indexOf( toGrid.transform( new Coordinate( ( getCanvasX() + 0.5 ) * structured.getCellSize(),
							( getCanvasY() + 0.5 ) * structured.getCellSize() ) ) ) };
					}
				return new int[] { grid.indexOf( new Coordinate( ( getCanvasX() + 0.5 ) * grid.getCellWidth(),
					( getCanvasY() + 0.5 ) * grid.getCellHeight() ) ) };
			}
		};
	}

	/**
	 * The water that reaches the ground over the step (see griddedSnowmelt for the gridded and the
	 * lumped energy budget snow): the precipitation, or, when the met model's
	 * snowmelt method is temperature index and the subbasin has temperature index snow, the rain
	 * and melt its bands release, computed with the met model's snow parameters of the subbasin
	 * and its air temperature at the subbasin (DEG F in English units). NaN, reported, when the met
	 * model has no air temperature to give.
	 */
	private double snowmelt( double precipitation, HecTime start, int interval )
	{
		MetModel met = getMet();
		if ( !Double.isNaN( precipitation ) && met != null
			&& ( met.getSnowMethod() == hms.model.met.snow.SnowMethod.GRIDDED_HYBRID
				|| met.getSnowMethod() == hms.model.met.snow.SnowMethod.GRIDDED_ENERGY_BUDGET
				|| met.getSnowMethod() == hms.model.met.snow.SnowMethod.ENERGY_BUDGET ) )
			return griddedSnowmelt( precipitation, start, interval, met );
		if ( !Double.isNaN( precipitation ) && met != null && met.getSnowMethod() == hms.model.met.snow.SnowMethod.GRIDDED_TEMPERATURE_INDEX
			&& met.getElement( getName() ) != null && met.getElement( getName() ).getSnowData() instanceof SnowParamRow row )
			return griddedIndexSnowmelt( precipitation, start, interval, met, row );
		if ( Double.isNaN( precipitation ) || met == null
			|| met.getSnowMethod() != hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX
			|| !( super.getRoutingComponent() instanceof SnowMethod.LumpedSnow snow )
			|| met.getElement( getName() ) == null
			|| !( met.getElement( getName() ).getSnowData() instanceof SubbasinRow parameters ) )
			return precipitation;
		if ( met.getDefaultSource() == null )
		{
			// the temperature index snow's error when the met model has no temperature
			ErrorProcessor.notifyError( 21453, new Object[] { getName() }, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST );
			return Double.NaN;
		}
		double temperature = met.getTemperature( met.getTemperatureLocation( getName() ), TimeStep.of( start, interval ) );
		if ( getUnitSystem() == 1 )
			temperature = temperature * 1.8 + 32.0;
		return snow.computeStep( precipitation, temperature, interval, inSubbasinUnits( parameters, met ), getUnitSystem() == 1 ? 32.0 : 0.0, TimeStep.of( start, interval ) );
	}

	/**
	 * The met model's temperature index settings of the subbasin in the subbasin's units: where the
	 * met model's unit system is another, a copy with the PX and base temperatures (C, F), the
	 * rain and dry melt rates (MM/DEG C/DAY, IN/DEG F/DAY), the dry melt precipitation limit, the
	 * snow limit, the ground melt rate, the initial snow water equivalent and cold content (MM, IN),
	 * the initial cold content ATI (C, F) and the lapse rate (DEG C per 1000 M, DEG F per 1000 FT)
	 * converted.
	 */
	@SuppressWarnings( "unchecked" )
	private <R extends SubbasinRow> R inSubbasinUnits( R row, MetModel met )
	{
		if ( ( met.getUnitSystem() == 1 ) == ( getUnitSystem() == 1 ) )
			return row;
		boolean english = getUnitSystem() == 1;
		R copy = (R) row.copy();
		for ( String key : List.of( "pxTemperature", "baseTemperature", "rainMeltRate", "dryRate", "dryMeltPrecipLimit", "snowLimit", "groundMeltRate", "lapseRate", "initSwe", "initCc", "initCcAti" ) )
		{
			double value = SnowMethod.TempIndexSnow.valueOf( row.getValues().get( key ), Double.NaN );
			if ( Double.isNaN( value ) )
				continue;
			Dimension2 kind = key.endsWith( "Temperature" ) || key.equals( "initCcAti" ) ? Dimension2.TEMPERATURE : Dimension2.LENGTH_SHORT;
			// a lapse rate is degrees of difference per 1000 M or FT
			if ( key.equals( "lapseRate" ) )
				value = english ? value * 1.8 * 0.3048 : value / ( 1.8 * 0.3048 );
			else
				value = english ? kind.toEnglish( value ) : kind.toMetric( value );
			// a melt rate is per degree of difference
			if ( key.equals( "rainMeltRate" ) || key.equals( "dryRate" ) )
				value = english ? value / 1.8 : value * 1.8;
			copy.set( key, String.valueOf( value ) );
		}
		return copy;
	}

	/** The packs of the gridded temperature index snow, one a cell of the subbasin's grid (one when it has none); null before its first step. */
	private SnowMethod.TempIndexSnow[] indexCells;

	/** The gridded temperature index snow's series (its packs' area averages); null before its first run. */
	private GriddedTemperatureIndexSnow indexSnow;

	/**
	 * Gridded temperature index snow: each cell of the subbasin's grid (the whole subbasin when it
	 * has none) a temperature index pack started from the met model's initial values of the
	 * subbasin (under Initialization Grids, from the grids they name), at the cell's air
	 * temperature (the subbasin's where the grid has none); the water the packs release, by their
	 * cells' shares of the area. The packs' state, averaged the same way, is stored in the
	 * method's series in the subbasin's units.
	 */
	private double griddedIndexSnowmelt( double precipitation, HecTime start, int interval, MetModel met,
		SnowParamRow row )
	{
		if ( met.getDefaultSource() == null )
		{
			ErrorProcessor.notifyError( 21453, new Object[] { getName() }, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST );
			return Double.NaN;
		}
		TimeStep step = TimeStep.of( start, interval );
		SnowParamRow settings = inSubbasinUnits( row, met );
		List<CellElement> cells = cellGrid == null ? List.of() : cellGrid.getCells();
		double total = 0.0;
		for ( CellElement cell : cells )
			total += cell.getArea();
		if ( indexCells == null )
		{
			indexCells = new SnowMethod.TempIndexSnow[ total > 0.0 ? cells.size() : 1 ];
			for ( int i = 0; i < indexCells.length; i++ )
			{
				indexCells[i] = new SnowMethod.TempIndexSnow( getName() );
				indexCells[i].setInitSwe( settings.getInitSwe() );
				indexCells[i].setInitCc( settings.getInitCc() );
				indexCells[i].setInitLw( String.valueOf( SnowMethod.TempIndexSnow.valueOf( row.getInitLw(), 0.0 ) / 100.0
					* SnowMethod.TempIndexSnow.valueOf( settings.getInitSwe(), 0.0 ) ) );
				indexCells[i].setInitCcAti( settings.getInitCcAti() );
			}
			// its series take the outflow's window, in the subbasin's unit system
			indexSnow = indexSnow == null ? new GriddedTemperatureIndexSnow( this ) : indexSnow;
			TimeSeriesRecord outflow = getOutflow();
			indexSnow.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
			for ( HmsTimeSeries series : indexSnow.getTimeSeriesOutputs() )
				( (TimeSeriesRecord) series.getSource() ).setUnitSystem( getUnitSystem() );
			if ( Messages.getString( "Global_GriddedTI_InitialValues_Grids" ).equals( row.getInitialization() )
				&& !startFromGrids( row, cells, total, step ) )
				return Double.NaN;
			for ( SnowMethod.TempIndexSnow pack : indexCells )
				pack.startRun( getUnitSystem() == 1 ? 32.0 : 0.0 );
		}
		double temperature = met.getTemperature( met.getTemperatureLocation( getName() ), step );
		double out = 0.0;
		double[] shares = new double[indexCells.length];
		for ( int i = 0; i < indexCells.length; i++ )
		{
			shares[i] = total > 0.0 ? cells.get( i ).getArea() / total : 1.0;
			double cellTemperature = total > 0.0 ? met.getCellTemperature( cells.get( i ).getLocation(), step ) : Double.NaN;
			cellTemperature = Double.isNaN( cellTemperature ) ? temperature : cellTemperature;
			if ( getUnitSystem() == 1 )
				cellTemperature = cellTemperature * 1.8 + 32.0;
			out += shares[i]
				* indexCells[i].computeStep( precipitation, cellTemperature, interval, settings, getUnitSystem() == 1 ? 32.0 : 0.0, step );
		}
		// the packs keep no melt rate ATI or storage
		storeSnowStep( indexSnow.getTimeSeriesOutputs(), shares, getUnitSystem(), ( i, kind ) -> switch ( kind )
		{
			case SWE -> indexCells[i].getSwe();
			case COLD_CONTENT -> indexCells[i].getColdContent();
			case SNOW_LIQUID_WATER -> indexCells[i].getLiquidWater();
			case COLD_CONTENT_ATI -> indexCells[i].getColdContentAti();
			default -> Double.NaN;
		}, step );
		return out;
	}

	/**
	 * Initialization "Grids": each pack's initial values from the grids the row names (a blank name
	 * its default), read at its cell at the run's start by the gridded temperature index snow;
	 * false when the subbasin has no grid cells or a grid is not in the project or lacks cells (its
	 * error posted). The grids are read in U.S. units (IN, DEG F) and put in the subbasin's; a cold
	 * content grid holds the cold content as its constant does (-254 to 0).
	 */
	private boolean startFromGrids( SnowParamRow row, List<CellElement> cells, double total, TimeStep step )
	{
		if ( !( total > 0.0 ) )
		{
			reportNoCells();
			return false;
		}
		indexSnow.setSweGrid( row.getInitSwe() );
		indexSnow.setCcGrid( row.getInitCc() );
		indexSnow.setLiquidGrid( row.getInitLw() );
		indexSnow.setCcAtiGrid( row.getInitCcAti() );
		indexSnow.setMeltAtiGrid( row.getInitMelt() );
		indexSnow.setSweState( initialCondition( row.getInitSwe() ) );
		indexSnow.setCcState( initialCondition( row.getInitCc() ) );
		indexSnow.setLiquidState( initialCondition( row.getInitLw() ) );
		indexSnow.setCcAtiState( initialCondition( row.getInitCcAti() ) );
		indexSnow.setMeltAtiState( initialCondition( row.getInitMelt() ) );
		List<BasinElement5> elements = new ArrayList<>();
		for ( int i = 0; i < indexCells.length; i++ )
			elements.add( runCell( cells.get( i ) ) );
		try
		{
			indexSnow.setBasinInfo( new BasinState( elements, total, 1.0, new HRAP(), new HRAP() ) );
			indexSnow.updateStatesFrom( step, false );
		}
		catch ( ModelException e )
		{
			return false;
		}
		double depth = getUnitSystem() == 1 ? 1.0 : 25.4;
		for ( int i = 0; i < indexCells.length; i++ )
		{
			GriddedSnowState state = (GriddedSnowState) elements.get( i ).getSnowState();
			indexCells[i].setInitSwe( String.valueOf( state.getSwe() * depth ) );
			indexCells[i].setInitCc( String.valueOf( -state.getColdContent() * depth ) );
			indexCells[i].setInitLw( String.valueOf( state.getLiquidWater() * depth ) );
			double ati = state.getColdContentAti();
			indexCells[i].setInitCcAti( String.valueOf( getUnitSystem() == 1 ? ati : ( ati - 32.0 ) / 1.8 ) );
		}
		return true;
	}

	/** A cell of the subbasin's cell grid as a gridded method computes it, reading the grids at its location (CellElement.getLocation). */
	private static BasinElement5 runCell( CellElement cell )
	{
		BasinElement5 runCell = new BasinElement5( null, cell.getX(), cell.getY(), cell.getArea() );
		runCell.setLocation( cell.getLocation() );
		return runCell;
	}

	/** Posts the first commit's error of a gridded method on a subbasin with no grid cells. */
	private void reportNoCells()
	{
		ErrorProcessor.notifyError( MessageFormat.format( Messages.getString( "ModClark_NoCells" ), getName() ), ErrorLevel.ERROR,
			ErrorDestination.DISPLAYLIST );
	}

	/** A grid named, or none (blank): the initial value from the grid or the default. */
	private static InitialConditionMethod initialCondition( String grid )
	{
		return grid == null || grid.isBlank() ? InitialConditionMethod.DEFAULT_VALUE : InitialConditionMethod.INITIAL_GRID;
	}

	/** The subbasin's gridded snow (hybrid or energy budget); null when it has none. */
	private hms.model.basin.snow.BasinComponent griddedSnow;

	/** The cells the gridded snow computes on in the run, and their shares of the area; null before its first step. */
	private List<GridCell> snowCells;
	private double[] snowShares;

	/** The subbasin's gridded snow; null when it has none. */
	public hms.model.basin.snow.BasinComponent getGriddedSnow()
	{
		return griddedSnow;
	}

	/** The subbasin's gridded hybrid snow as its snow tab edits it (made with its defaults when it has none). */
	public SnowMethod.GridHybridSnow getGridHybridSnow()
	{
		hms.model.basin.snow.BasinComponent hybrid = getGriddedSnow( hms.model.met.snow.SnowMethod.GRIDDED_HYBRID );
		if ( gridHybridSnow == null || gridHybridSnow.getModel() != hybrid )
			gridHybridSnow = new SnowMethod.GridHybridSnow( (GriddedSnowModel) hybrid );
		return gridHybridSnow;
	}

	private SnowMethod.GridHybridSnow gridHybridSnow;

	/**
	 * The snow component the snow tab edits (SnowComponent.forSnow): the subbasin's gridded hybrid
	 * snow when it has one, else its snow by elevation band; null with no snow method.
	 */
	@Override
	public SnowMethod.RoutingComponent getRoutingComponent()
	{
		SnowMethod.RoutingComponent bands = super.getRoutingComponent();
		return bands != null && griddedSnow instanceof GriddedSnowModel ? getGridHybridSnow() : bands;
	}

	/**
	 * The subbasin's gridded snow of the met model's snow method: the gridded hybrid model or the
	 * gridded energy budget, made with its defaults when the subbasin has none of that kind; null
	 * for another method.
	 */
	public hms.model.basin.snow.BasinComponent getGriddedSnow( hms.model.met.snow.SnowMethod method )
	{
		// the lumped energy budget is the same model on one cell, the whole subbasin
		if ( method == hms.model.met.snow.SnowMethod.ENERGY_BUDGET )
			method = hms.model.met.snow.SnowMethod.GRIDDED_ENERGY_BUDGET;
		if ( method == hms.model.met.snow.SnowMethod.GRIDDED_HYBRID
			&& !( griddedSnow instanceof GriddedSnowModel ) )
			griddedSnow = new GriddedSnowModel( this );
		else if ( method == hms.model.met.snow.SnowMethod.GRIDDED_ENERGY_BUDGET
			&& !( griddedSnow instanceof GriddedEnergyBudget ) )
			griddedSnow = new GriddedEnergyBudget( this );
		else if ( method != hms.model.met.snow.SnowMethod.GRIDDED_HYBRID
			&& method != hms.model.met.snow.SnowMethod.GRIDDED_ENERGY_BUDGET )
			return null;
		return griddedSnow;
	}

	/**
	 * The water (MM or IN) that reaches the ground over the step under the met model's gridded
	 * hybrid or energy budget snow: each grid cell of the subbasin (one cell for the whole
	 * subbasin when the snow is the lumped energy budget) keeps its own snowpack, fed with the step's
	 * precipitation, air temperature, short- and long-wave radiation, wind speed and relative humidity the
	 * met model gives the subbasin (a gridded air temperature read at the cell); the cells'
	 * releases are weighted by their areas. The run's
	 * first step checks the snow's settings and loads its initial state. NaN, reported, when the
	 * settings have errors, the gridded snow's subbasin has no grid cells, the met model has no air
	 * temperature or the energy budget misses a value it needs.
	 */
	private double griddedSnowmelt( double precipitation, HecTime start, int interval, MetModel met )
	{
		hms.model.basin.snow.BasinComponent snow = getGriddedSnow( met.getSnowMethod() );
		TimeStep step = TimeStep.of( start, interval );
		if ( met.getDefaultSource() == null )
		{
			ErrorProcessor.notifyError( 21453, new Object[] { getName() }, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST );
			return Double.NaN;
		}
		if ( snowCells == null )
		{
			if ( snow.validate() > 0 )
				return Double.NaN;
			List<GridCell> cells = new ArrayList<>();
			List<CellElement> gridCells = cellGrid == null
				|| met.getSnowMethod() == hms.model.met.snow.SnowMethod.ENERGY_BUDGET ? List.of() : cellGrid.getCells();
			double total = 0.0;
			for ( CellElement cell : gridCells )
				total += cell.getArea();
			if ( gridCells.isEmpty() || !( total > 0.0 ) )
			{
				// only the lumped energy budget computes the whole subbasin as one cell
				if ( met.getSnowMethod() != hms.model.met.snow.SnowMethod.ENERGY_BUDGET )
				{
					reportNoCells();
					return Double.NaN;
				}
				cells.add( new GridCell( null, 0, 0, getArea().getHecValue().value(), 1.0 ) );
				total = getArea().getHecValue().value();
			}
			else
			{
				double longitude = 0.0;
				double latitude = 0.0;
				int placed = 0;
				for ( CellElement cell : gridCells )
				{
					// named and registered with the basin's terrain catalog, where its terrain shading is read;
					// its area (KM2) in the subbasin's units, as the snow's averages divide by the subbasin's
					GridCell snowCell = new GridCell( NameIdentifier.of( getName() + " " + cell.getX() + " " + cell.getY() ), cell.getX(), cell.getY(),
						getUnitSystem() == 1 ? Dimension2.AREA_LARGE.toEnglish( cell.getArea() ) : cell.getArea(), cell.getArea() / total );
					snowCell.setPlace( cell.getPlace() );
					snowCell.setLocation( cell.getLocation() );
					if ( getBasin() != null )
						getBasin().getTerrainCatalog().add( snowCell.getIdentifier(), snowCell );
					cells.add( snowCell );
					if ( cell.getPlace() != null )
					{
						longitude += cell.getPlace().x;
						latitude += cell.getPlace().y;
						placed++;
					}
				}
				// the subbasin's longitude and latitude, where the snow's solar day is taken: its cells' mean
				if ( placed > 0 )
				{
					getLongitude().setDegrees( longitude / placed );
					getLatitude().setDegrees( latitude / placed );
				}
			}
			double[] shares = new double[cells.size()];
			for ( int i = 0; i < cells.size(); i++ )
				shares[i] = cells.get( i ).getWeight();
			BasinState state = new BasinState( new ArrayList<BasinElement5>( cells ), total, 1.0,
				new HRAP(), new HRAP() );
			try
			{
				snow.setTimeStep( step, 1 );
				// its series take the outflow's window, in the subbasin's unit system
				TimeSeriesRecord outflow = getOutflow();
				snow.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
				for ( HmsTimeSeries series : snow.getTimeSeriesOutputs() )
					( (TimeSeriesRecord) series.getSource() ).setUnitSystem( getUnitSystem() );
				if ( snow instanceof GriddedSnowModel hybrid )
				{
					hybrid.initialize( state );
					// the series take the run's step and the cells the shading of the run's start day
					hybrid.refreshSeries();
					hybrid.runStep( step, false );
				}
				else
				{
					snow.configure( state );
					snow.prepareRun();
					snow.applyUpdate( step, false );
					// the initial state at the run's start
					storeBudgetStep( snow, step.previous() );
				}
			}
			catch ( ModelException | ComputeException e )
			{
				return Double.NaN;
			}
			snowCells = cells;
			snowShares = shares;
		}
		else if ( step.getDateTime().getDayOfYear() != step.getDateTime().minusMinutes( interval ).getDayOfYear() )
			snow.startDay( step.getDateTime().getDayOfYear() );
		Locatable place = met.getTemperatureLocation( getName() );
		double temperature = met.getTemperature( place, step );
		double shortwave = met.getShortwaveRadiation( getName(), step );
		double longwave = met.getLongwaveRadiation( getName(), step );
		boolean netLongwave = met.getLongwaveMethod() == LongwaveMethod.FAO_56_LONGWAVE;
		double wind = met.getWindSpeed( place, step );
		double humidity = met.getRelativeHumidity( place, step );
		boolean english = getUnitSystem() == 1;
		for ( GridCell cell : snowCells )
		{
			// a gridded temperature is read at the cell itself; the subbasin's where the grid has none
			double cellTemperature = snowShares.length == cellCount()
				&& met.getSnowMethod() != hms.model.met.snow.SnowMethod.ENERGY_BUDGET
				? met.getCellTemperature( cell.getLocation(), step ) : Double.NaN;
			cell.setTemperature( Double.isNaN( cellTemperature ) ? temperature : cellTemperature );
			cell.setPrecipitation( english ? precipitation * 25.4 : precipitation );
			cell.setShortwaveRadiation( shortwave );
			cell.setLongwaveRadiation( longwave, netLongwave );
			cell.setWindSpeed( wind );
			cell.setRelativeHumidity( humidity );
		}
		double released = 0.0;
		if ( snow instanceof GriddedSnowModel hybrid )
		{
			hybrid.runStep( step, true );
			for ( int i = 0; i < snowCells.size(); i++ )
				released += snowShares[i]
					* ( (SubbasinSnowState) snowCells.get( i ).getSnowState() ).getOutflow();
			storeSnowStep( hybrid.getTimeSeriesOutputs(), snowShares, 2, ( i, kind ) -> {
				SubbasinSnowState cell = (SubbasinSnowState) snowCells.get( i ).getSnowState();
				return switch ( kind )
				{
					case SWE -> cell.getSwe();
					case LWASS, CUMULATIVE_LWASS -> cell.getOutflow();
					case SNOW_LIQUID_WATER -> cell.getLiquidWater();
					case SNOW_EFFECTIVE_ALBEDO -> cell.getAlbedo();
					case ATI -> cell.getTemperatureIndex();
					case SNOW_HEAT_DEFICIT -> cell.getHeatDeficit();
					case AIR_TEMPERATURE -> snowCells.get( i ).getTemperature();
					default -> Double.NaN;
				};
			}, step );
		}
		else
		{
			for ( int i = 0; i < snowCells.size(); i++ )
			{
				double out = ( (SnowElement) snowCells.get( i ).getSnowElement() ).computeStep( step );
				if ( Double.isNaN( out ) )
				{
					// the energy budget's missing met value: short-wave, long-wave, wind or humidity
					int code = Double.isNaN( shortwave ) ? 49342 : Double.isNaN( longwave ) ? 49343
						: Double.isNaN( wind ) ? 49344 : 49346;
					ErrorProcessor.notifyError( code, new Object[] { getName() }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST );
					return Double.NaN;
				}
				released += snowShares[i] * out;
			}
			storeBudgetStep( snow, step );
		}
		return english ? released / 25.4 : released;
	}

	/**
	 * The step's values of a gridded snow's series its cells hold (cellValue: cell i's value of the
	 * series' kind, NaN for none, in the unit system given: SI for the hybrid's cells, the
	 * subbasin's for the temperature index packs): their averages by the cells' shares of the area
	 * (LWASS the water the packs release, its cumulative the sum over the run), converted into the
	 * series' unit system.
	 */
	private static void storeSnowStep( List<HmsTimeSeries> outputs, double[] shares, int unitSystem,
		ToDoubleBiFunction<Integer, SeriesKind> cellValue, TimeStep step )
	{
		for ( HmsTimeSeries series : outputs )
		{
			TimeSeriesRecord record = (TimeSeriesRecord) series.getSource();
			double value = 0.0;
			for ( int i = 0; i < shares.length; i++ )
				value += shares[i] * cellValue.applyAsDouble( i, record.getKind() );
			if ( Double.isNaN( value ) )
				continue;
			value = record.getUnitSystem() == unitSystem ? value : record.getConverter().convert( value, record.getUnitSystem() );
			double before = record.getValue( step.previous() );
			record.setValue( step, record.getKind() == SeriesKind.CUMULATIVE_LWASS && before > -3.0E38 ? before + value : value );
		}
	}

	/**
	 * The step's values of the gridded energy budget's series: the averages its summarize leaves
	 * at index 0 (SI), stored at the step's end converted into the series' unit system; index 0
	 * keeps its own value.
	 */
	private void storeBudgetStep( hms.model.basin.snow.BasinComponent snow, TimeStep step )
	{
		List<HmsTimeSeries> outputs = snow.getTimeSeriesOutputs();
		double[] start = new double[outputs.size()];
		for ( int i = 0; i < start.length; i++ )
			start[i] = ( (TimeSeriesRecord) outputs.get( i ).getSource() ).getValue( 0 );
		snow.summarize();
		for ( int i = 0; i < start.length; i++ )
		{
			TimeSeriesRecord record = (TimeSeriesRecord) outputs.get( i ).getSource();
			double value = record.getValue( 0 );
			record.setValue( 0, start[i] );
			record.setValue( step, record.getUnitSystem() == 2 ? value : record.getConverter().convert( value, 1 ) );
		}
	}

	/** The number of grid cells of the subbasin's discretization; 0 without one. */
	private int cellCount()
	{
		return cellGrid == null ? 0 : cellGrid.getCells().size();
	}

	/** The subbasin's series are computed period by period (computeStep), not as a whole. */
	@Override
	public void computeTimeSeries()
	{
	}

	/** The parameters of the subbasin's methods: canopy, surface, loss, transform and baseflow. */
	private List<ParameterBlock> parameterBlocks()
	{
		List<ParameterBlock> blocks = new ArrayList<>();
		if ( canopy != null )
			blocks.add( canopy.getParameters() );
		if ( surface != null )
			blocks.add( surface.getParameters() );
		if ( loss != null )
			blocks.add( loss.getParameters() );
		if ( transform instanceof UnitGraphTransform unitGraph )
			blocks.add( unitGraph.getParameters() );
		if ( baseflow != null )
			blocks.add( baseflow.getParameters() );
		return blocks;
	}

	/**
	 * The value of the parameter of the subbasin's methods the type names (the Clark time of
	 * concentration and storage coefficient, or a parameter by its name in the basin file);
	 * unset when no method has it.
	 */
	@Override
	public ParamRange getParameterInfo( NumericMethodParameter parameter )
	{
		Object type = parameter.getType();
		if ( transform instanceof ClarkTransform clark && MeshParameter.forName( String.valueOf( type ) ) == MeshParameter.TC )
			return clark.getTimeOfConcentration();
		if ( transform instanceof ClarkTransform clark && MeshParameter.forName( String.valueOf( type ) ) == MeshParameter.R )
			return clark.getStorageCoefficient();
		ParamRange range = new ParamRange();
		for ( ParameterBlock block : parameterBlocks() )
		{
			double value = block.valueOf( String.valueOf( type ) );
			if ( !Double.isNaN( value ) )
			{
				range.setValue( new HecDouble( value ) );
				break;
			}
		}
		return range;
	}

	/**
	 * Sets the parameter of the subbasin's methods the type names to the value (a trial's value):
	 * 0 when set, -1 when no method has it. The next run computes with it.
	 */
	@Override
	public int fillParameter( NumericMethodParameter parameter, HecDouble value )
	{
		Object type = parameter.getType();
		if ( transform instanceof ClarkTransform clark && MeshParameter.forName( String.valueOf( type ) ) == MeshParameter.TC )
			return clark.setTc( value );
		if ( transform instanceof ClarkTransform clark && MeshParameter.forName( String.valueOf( type ) ) == MeshParameter.R )
			return clark.setStorage( value );
		for ( ParameterBlock block : parameterBlocks() )
		{
			if ( block.fill( String.valueOf( type ), value.value() ) )
			{
				lossModel = null;
				lossRateMethod = null;
				componentChanged();
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Sets the parameter to the value it carries, moved to the subbasin's unit system first when
	 * convert is set.
	 */
	@Override
	public void setParameter( NumericMethodParameter parameter, boolean convert )
	{
		ParamRange value = new ParamRange( parameter.getValue() );
		if ( convert )
			value.setUnitSystem( getUnitSystem() );
		fillParameter( parameter, value.getHecValue() );
	}

	/** The gridded loss the parameters of a gridded loss method make; null for another method. */
	@Override
	public hms.model.basin.greenampt.BasinElement getGriddedLoss()
	{
		getLossCalculation();
		return griddedLoss;
	}

	/**
	 * A grid renamed in the project: the gridded loss's rule (renameGrid: gridded SCS's curve
	 * number grid, gridded Green and Ampt's content, suction, conductivity and impervious grids)
	 * names it anew, and the loss block the basin file and the loss tab show takes its names.
	 */
	public void renameGrid( String oldName, String newName, GridType type )
	{
		if ( getGriddedLoss() == null || griddedLoss.renameGrid( oldName, newName, type ) == 0 )
			return;
		if ( griddedLoss instanceof GriddedScsLoss scs )
			loss.setText( "Curve Number Grid", scs.getCurveNumberGridName() );
		if ( griddedLoss instanceof GriddedGreenAmptInput greenAmpt )
		{
			loss.setText( "Initial Content Grid", greenAmpt.getInitialContentGrid() );
			loss.setText( "Saturated Content Grid", greenAmpt.getMaximumContentGrid() );
			loss.setText( "Wetting Front Suction Grid", greenAmpt.getSuctionGrid() );
			loss.setText( "Hydraulic Conductivity Grid", greenAmpt.getConductivityGrid() );
			loss.setText( "Impervious Area Grid", greenAmpt.getImperviousGrid() );
		}
		componentChanged();
	}

	/** A paired data table renamed in the project: the transform's tables (Clark's curves, the unit hydrograph, the S-graph) follow too. */
	@Override
	public int setTableValues( String previous, String name, PairedDataType type )
	{
		return super.setTableValues( previous, name, type ) + ( transform instanceof BasinTransform t ? t.renameTable( previous, name, type ) : 0 );
	}

	/**
	 * The errors a run finds in the subbasin's data before it starts: those of its lumped loss's
	 * parameters (not given or out of range; the loss models and the gridded loss are made anew from
	 * the parameters as edited, a kinematic wave's second plane's too), those of its gridded loss
	 * and its gridded canopy's capacity grid (a grid not named or not in the project), its simple
	 * canopy's capacity (its capacity method's validate), and its
	 * canopy's crop coefficient grid and its gridded surface's capacity grid (named and not in the
	 * project), each reported in the message log; a canopy over a deficit-and-constant, soil
	 * moisture accounting or layered Green and Ampt loss is reported as a warning.
	 */
	@Override
	public int countBlendEntries()
	{
		int count = super.countBlendEntries();
		if ( transform != null )
			count += transform.countValidationErrors();
		lossModel = null;
		griddedLoss = null;
		secondLossModel = null;
		if ( getLossCalculation() instanceof LossModel model )
			count += model.countErrors();
		if ( transform instanceof KinematicWaveTransform && sortLinks() instanceof LossModel model )
			count += model.countErrors();
		if ( griddedLoss != null )
			count += griddedLoss.validate();
		// the erosion method's check, when the run computes the subbasin's load
		if ( erosion != null && getBasin() != null && getBasin().hasSediment() )
			count += erosion.validateList( new ArrayList<>() );
		String grid = canopy == null ? "" : canopy.getText( "Canopy Capacity Grid" );
		if ( canopyMethod == GriddingMode.GRIDDED_SIMPLE && grid.isEmpty() )
		{
			ErrorProcessor.notifyError( 43100, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			count++;
		}
		else if ( canopyMethod == GriddingMode.GRIDDED_SIMPLE
			&& ModelRegistry.getData( grid, GridType.STORAGE_CAPACITY ) == null )
		{
			ErrorProcessor.notifyError( 43101, new Object[] { grid, getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			count++;
		}
		if ( canopyMethod == GriddingMode.SIMPLE )
			count += CapacityMethod.of( this, canopy ).validate();
		String cropGrid = canopy == null ? "" : canopy.getText( CanopyParameters.CROP_GRID );
		if ( !cropGrid.isEmpty() && canopyMethod != GriddingMode.NONE && canopyMethod != GriddingMode.UNSPECIFIED
			&& ModelRegistry.getData( cropGrid, GridType.CROP_COEFFICIENT ) == null )
		{
			ErrorProcessor.notifyError( 43106, new Object[] { cropGrid, getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			count++;
		}
		// a canopy over a loss that keeps its own soil moisture: the canopy deficit's warning 45220
		if ( canopy != null && canopyMethod != GriddingMode.NONE && canopyMethod != GriddingMode.UNSPECIFIED
			&& getLossMethod() != null )
			count += new CanopyDeficitMethod( new BasinCanopy( this ) ).checkDeficitMethod();
		String surfaceGrid = surface == null ? "" : surface.getCapacityGrid();
		if ( !surfaceGrid.isEmpty() && ( surfaceMethod == SurfaceMethod.GRIDDED_SIMPLE || surfaceMethod == SurfaceMethod.GRIDDED_DYNAMIC )
			&& ModelRegistry.getGridManager().getRecord( surfaceGrid, GridType.STORAGE_CAPACITY ) == null )
		{
			ErrorProcessor.notifyError( 43108, new Object[] { surfaceGrid, getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			count++;
		}
		return count;
	}
}
