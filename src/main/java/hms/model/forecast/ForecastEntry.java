package hms.model.forecast;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.ComputeException;
import hms.model.ModelException;
import hms.model.ModelListener;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.blend.BlendMethod;
import hms.model.basin.blend.BlendType;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.TimeWindow;
import hms.model.element.ComponentType;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.element.SnapshotState;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.Project2;
import hms.variables.hdf.SpatialResultsWriter;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A forecast alternative of a project: a run of a basin model with a met model over the
 * forecast's own time window (start, forecast time, end, interval), whose element outflows are
 * blended into the observed flows at the forecast time by the element's blend target. It names
 * the parameters it adjusts (loss, transform, baseflow, routing, reservoirs) for the forecast
 * editors. Its results go to the store under the F part "FORECAST:" and its name.
 */
public class ForecastEntry extends Run implements ForecastBlend
{
	private final Project project;
	private HecTime startTime = new HecTime();
	private HecTime forecastTime = new HecTime();
	private HecTime endTime = new HecTime();
	private int timeInterval = 60;
	private final Map<String, BasinBlendTarget> blendTargets = new LinkedHashMap<>();
	private String baseflowName = "";
	private String reachName = "";
	private String lossSetting = "";
	private String transformSetting = "";
	private String routeSetting = "";
	private final List<String> lossParameters = new ArrayList<>();
	private final List<String> transformParameters = new ArrayList<>();
	private final List<String> baseflowParameters = new ArrayList<>();
	private final List<String> routingParameters = new ArrayList<>();
	private final List<String> reservoirs = new ArrayList<>();
	private String note = "";
	private String nameA = "";
	private String nameB = "";
	private boolean success;
	private boolean modified;
	private int result;
	private boolean computed;
	/** Whether it began a compute since the project opened (before one, its records in the store are its results). */
	private boolean begun;
	/** The window of its last compute, that its result listeners (the animation toolbar) hear of; null before one. */
	private Project2 window;
	private String title = "";
	private String comment = "";
	private String units = "";
	private String dataType = "";
	private String dataSource = "";
	private String location = "";
	private String remarks = "";

	public ForecastEntry( Project project, String name )
	{
		super( project, name );
		this.project = project;
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.FORECAST;
	}

	public HecTime getStartTime()
	{
		return startTime;
	}

	public HecTime getForecastTime()
	{
		return forecastTime;
	}

	public HecTime getEndTime()
	{
		return endTime;
	}

	public int getTimeInterval()
	{
		return timeInterval;
	}

	/** Sets the window: start, the forecast time (end of observed data) and end, in minutes. */
	public void setTimeWindow( HecTime start, HecTime forecast, HecTime end, int intervalMinutes )
	{
		startTime = new HecTime( start );
		forecastTime = new HecTime( forecast );
		endTime = new HecTime( end );
		timeInterval = intervalMinutes;
		modified = true;
	}

	public void setStartTime( HecTime start )
	{
		startTime = new HecTime( start );
		modified = true;
	}

	public void setForecastTime( HecTime forecast )
	{
		forecastTime = new HecTime( forecast );
		modified = true;
	}

	public void setEndTime( HecTime end )
	{
		endTime = new HecTime( end );
		modified = true;
	}

	public void setTimeInterval( int intervalMinutes )
	{
		timeInterval = intervalMinutes;
		modified = true;
	}

	/** The forecast's window, from its start to its end. */
	@Override
	public TimeWindow getTimeWindow()
	{
		return new TimeWindow( startTime, endTime );
	}

	/** Whether the window runs start <= forecast time <= end, with start before end. */
	public boolean isWindowValid()
	{
		return startTime.isDefined() && forecastTime.isDefined() && endTime.isDefined()
				&& startTime.lessThan( endTime ) && startTime.lessThanEqualTo( forecastTime )
				&& forecastTime.lessThanEqualTo( endTime ) && timeInterval > 0;
	}

	/** Whether the forecast names a basin model and a met model and has a valid window. */
	@Override
	public boolean isReady()
	{
		return getBasinName().length() > 0 && getMetName().length() > 0 && isWindowValid();
	}

	/** The blend target of that element; null when the forecast does not blend it. */
	public BasinBlendTarget getBlendTarget( String elementName )
	{
		return blendTargets.get( elementName );
	}

	/** The blend target of that element, made (no blend, disabled) when there is none. */
	public BasinBlendTarget addBlendTarget( String elementName )
	{
		modified = true;
		return blendTargets.computeIfAbsent( elementName, BasinBlendTarget::new );
	}

	/** An element of its basin took a new name: its blend target, with its settings and place, takes it too. */
	public void renameElement( String oldName, String newName )
	{
		BasinBlendTarget target = blendTargets.get( oldName );
		if ( target == null )
			return;
		Map<String, BasinBlendTarget> copy = new LinkedHashMap<>( blendTargets );
		blendTargets.clear();
		copy.forEach( ( name, t ) -> blendTargets.put( name.equals( oldName ) ? newName : name, t ) );
		target.setName( newName );
		modified = true;
	}

	@Override
	public List<BasinBlendTarget> getElements()
	{
		return getBlendTargets();
	}

	@Override
	public BasinBlendTarget findElement( String name )
	{
		return getBlendTarget( name );
	}

	public List<BasinBlendTarget> getBlendTargets()
	{
		return new ArrayList<>( blendTargets.values() );
	}

	public String getBaseflowName()
	{
		return baseflowName;
	}

	public void setBaseflowName( String baseflowName )
	{
		this.baseflowName = baseflowName == null ? "" : baseflowName;
	}

	public String getReachName()
	{
		return reachName;
	}

	public void setReachName( String reachName )
	{
		this.reachName = reachName == null ? "" : reachName;
	}

	public String getLossSetting()
	{
		return lossSetting;
	}

	public void setLossSetting( String lossSetting )
	{
		this.lossSetting = lossSetting == null ? "" : lossSetting;
	}

	public String getTransformSetting()
	{
		return transformSetting;
	}

	public void setTransformSetting( String transformSetting )
	{
		this.transformSetting = transformSetting == null ? "" : transformSetting;
	}

	public String getRouteSetting()
	{
		return routeSetting;
	}

	public void setRouteSetting( String routeSetting )
	{
		this.routeSetting = routeSetting == null ? "" : routeSetting;
	}

	/** The adjusted loss parameters (a live list). */
	public List<String> getLossParameters()
	{
		return lossParameters;
	}

	public List<String> getTransformParameters()
	{
		return transformParameters;
	}

	public List<String> getBaseflowParameters()
	{
		return baseflowParameters;
	}

	public List<String> getRoutingParameters()
	{
		return routingParameters;
	}

	/** The reservoirs whose releases the forecast sets. */
	public List<String> getReservoirs()
	{
		return reservoirs;
	}

	/**
	 * Whether the forecast adjusts loss parameters; with requireSetting, only when a loss
	 * setting is also named.
	 */
	public boolean hasLossParameters( boolean requireSetting )
	{
		return !lossParameters.isEmpty() && ( !requireSetting || !lossSetting.isEmpty() );
	}

	public boolean hasTransformParameters( boolean requireSetting )
	{
		return !transformParameters.isEmpty() && ( !requireSetting || !transformSetting.isEmpty() );
	}

	public boolean hasBaseflowParameters( boolean requireSetting )
	{
		return !baseflowParameters.isEmpty() && ( !requireSetting || !baseflowName.isEmpty() );
	}

	public boolean hasRouteParameters( boolean requireSetting )
	{
		return !routingParameters.isEmpty() && ( !requireSetting || !routeSetting.isEmpty() );
	}

	public boolean hasReservoirParameters( boolean requireSetting )
	{
		return !reservoirs.isEmpty();
	}

	/**
	 * Takes the methods the forecast adjusts from its basin model: the loss, transform and
	 * baseflow methods of its subbasins and the routing methods of its reaches (each once, none
	 * of them the none or unspecified method), and its reservoirs. A forecast with no basin model
	 * in the project adjusts none.
	 */
	public void readAdjustments()
	{
		for ( List<String> list : List.of( lossParameters, transformParameters, baseflowParameters, routingParameters, reservoirs ) )
			list.clear();
		BasinModel basinModel = project.getBasinProxy( getBasinName() );
		if ( basinModel == null )
			return;
		Basin basin = basinModel.acquire();
		try
		{
			for ( BasinElement4 element : basin.getElements() )
			{
				if ( element instanceof SubbasinElement subbasin )
				{
					addMethod( lossParameters, subbasin.getLossRateMethod(), LossMethodType.LOSS_RATE_NONE,
							LossMethodType.UNSPECIFIED_LOSS_RATE );
					addMethod( transformParameters, subbasin.getTransformMethod(), TransformMethod.TRANSFORM_NONE,
							TransformMethod.UNSPECIFIED_TRANSFORM );
					addMethod( baseflowParameters, subbasin.getBaseflowMethod(), BaseflowMethod.BASEFLOW_NONE,
							BaseflowMethod.UNSPECIFIED_BASEFLOW );
				}
				else if ( element instanceof ReachElement reach )
				{
					addMethod( routingParameters, reach.getRouteMethod(), RouteMethod.ROUTE_NONE,
							RouteMethod.UNSPECIFIED_ROUTE );
				}
				else if ( element.getType() == ElementType.RESERVOIR )
				{
					reservoirs.add( element.getName() );
				}
			}
		}
		finally
		{
			basinModel.release();
		}
	}

	private static void addMethod( List<String> list, Object method, Object none, Object unspecified )
	{
		if ( method != null && method != none && method != unspecified && !list.contains( method.toString() ) )
			list.add( method.toString() );
	}

	public String getNote()
	{
		return note;
	}

	public void setNote( String note )
	{
		this.note = note == null ? "" : note;
	}

	/** Keeps the two names (pathname parts) of a successful forecast run. */
	public void setNames( String nameA, String nameB )
	{
		this.nameA = nameA;
		this.nameB = nameB;
	}

	public String getNameA()
	{
		return nameA;
	}

	public String getNameB()
	{
		return nameB;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess( boolean success )
	{
		this.success = success;
	}

	public boolean isModified()
	{
		return modified;
	}

	/** Marks the entry changed or not; its listeners (the blend table, reloading its rows) hear of it. */
	public void setModified( boolean modified )
	{
		this.modified = modified;
		fireEntryChanged();
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title == null ? "" : title;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment( String comment )
	{
		this.comment = comment == null ? "" : comment;
	}

	/** The forecast's time interval in minutes. */
	@Override
	public int getTimeStep()
	{
		return timeInterval;
	}

	public void setTimeStep( int timeStep )
	{
		setTimeInterval( timeStep );
	}

	public String getUnits()
	{
		return units;
	}

	public void setUnits( String units )
	{
		this.units = units == null ? "" : units;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType( String dataType )
	{
		this.dataType = dataType == null ? "" : dataType;
	}

	public String getDataSource()
	{
		return dataSource;
	}

	public void setDataSource( String dataSource )
	{
		this.dataSource = dataSource == null ? "" : dataSource;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation( String location )
	{
		this.location = location == null ? "" : location;
	}

	public String getRemarks()
	{
		return remarks;
	}

	public void setRemarks( String remarks )
	{
		this.remarks = remarks == null ? "" : remarks;
	}

	/** Computes the forecast (the flag is the caller's compute option; see run). */
	public int compute( boolean flag )
	{
		return compute();
	}

	/** Runs the forecast (the flag is the caller's run option, passed on to compute). */
	public int run( boolean flag )
	{
		return compute();
	}

	/**
	 * Computes the forecast: the basin with the met model over the forecast window, each enabled
	 * blend target setting its element's blend method first; returns 0, or -1 when a component
	 * is missing, the window is invalid or the compute failed.
	 */
	@Override
	public int compute()
	{
		long began = System.currentTimeMillis();
		begun = true;
		result = computeForecast();
		computed = true;
		resultChanged( window );
		BasinModel basinModel = project.getBasinProxy( getBasinName() );
		if ( result == 0 && basinModel != null && basinModel.isLoaded() )
		{
			// the listeners of the basin held open (the calibration dialog) hear of the new results
			basinModel.acquire().fireRecalc( (int)( System.currentTimeMillis() - began ) );
			basinModel.release();
		}
		return result;
	}

	/** The status of the last compute (0 computed, -1 failed); 0 before the first. */
	@Override
	public int getResult()
	{
		return result;
	}

	/** Whether the last compute gave results; before one, whether its records are in the store (after a reopen). */
	@Override
	public boolean hasResults()
	{
		return computed ? result >= 0 : !begun && super.hasResults();
	}

	private int computeForecast()
	{
		BasinModel basinModel = project.getBasinProxy( getBasinName() );
		MetProxy met = project.getMetProxy( getMetName() );
		if ( !isReady() || basinModel == null || met == null )
		{
			ErrorProcessor.notifyError( Messages.getString("Global_Error_Prefix") + MessageFormat.format( Messages.getString( "Forecast_NotReady" ),
					getName() ), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return -1;
		}
		window = new Project2( startTime, endTime, timeInterval );
		window.setProject( project );
		window.setPathParts( "", "FORECAST:" + getName() );
		RunOutputStore store = new RunOutputStore( getStoreFile() );
		// the series its output selection names, as a run's (cumulative flows too), in its store
		store.setSelection( getSelector().getSelectionManager() );
		Basin basin = basinModel.acquire();
		MetModel metModel = met.acquire();
		try
		{
			for ( BasinBlendTarget target : blendTargets.values() )
			{
				BasinElement4 element = basin.getElement( target.getName() );
				if ( element != null )
				{
					BlendMethod blend =
						element.getBlendMethod( target.isEnabled() ? target.getBlendMethod() : BlendType.NO_BLEND );
					if ( blend != null )
					{
						// observed flow up to the blend time (the forecast time unless the blend
						// names its own), a taper to its end time
						HecTime blendTime = target.getMissing().isDefined() ? target.getMissing() : forecastTime;
						blend.setBlendTimes( blendTime, target.getBlendMethod() == BlendType.LINEAR_TAPER_BLEND
							? target.getTaper() : new HecTime() );
					}
				}
			}
			// the spatial variables (defaults made now, before the compute) the results are written for, as a run's
			Collection spatial = getOutputVariables().getVariables();
			// the compute replaces the forecast's earlier records as a whole, as a run's: none stays of an
			// element the basin no longer holds or a series it no longer writes; its grids (a gridded RHEM's
			// sediment loads, computed outside; their D part is a time) stay
			HecDSSUtilities dss = new HecDSSUtilities();
			dss.setDSSFileName( getStoreFile() );
			dss.delete( new Vector<>( Arrays.stream( storedPathnames() ).filter( p -> !p.split( "/" )[4].contains( ":" ) ).toList() ) );
			dss.close();
			int status = SnapshotState.restore( project.snapshotAlbum(), getStartState(), basin );
			if ( status == 0 )
				status = new SimulationCompute( basin, metModel, window, store ).compute();
			if ( status == 0 && !getSaveState().isEmpty() )
				status = SnapshotState.save( project.snapshotAlbum(), getSaveState(), endTime, getName(), basin );
			if ( status == 0 )
			{
				// the subbasins' spatial results go where the animation toolbar reads them
				window.setComputeResult( this );
				String spatialFile = getOutput( null ).getSpatialResultsFile( true );
				if ( !SpatialResultsWriter.write( spatialFile, basin, window, spatial ) )
				{
					ErrorProcessor.notifyError( Messages.getString( "Global_Error_Prefix" ) + MessageFormat.format( Messages.getString( "Run_SpatialResults" ),
							getName(), spatialFile ), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					status = -1;
				}
			}
			return status;
		}
		catch ( ModelException | ComputeException e )
		{
			// the element that stopped the compute reported why in the message log
			return -1;
		}
		catch ( RuntimeException e )
		{
			ErrorProcessor.notifyError( e );
			return -1;
		}
		finally
		{
			// the basin's other computes (runs, forecasts) do not blend with this forecast's targets
			for ( BasinBlendTarget target : blendTargets.values() )
			{
				if ( basin.getElement( target.getName() ) != null )
					basin.getElement( target.getName() ).getBlendMethod( BlendType.NO_BLEND );
			}
			met.release();
			basinModel.release();
		}
	}

	/** Takes the components, states, window, blending, adjusted parameters and texts of the source. */
	void copyFrom( ForecastEntry source )
	{
		setDescription( source.getDescription() );
		setBasinName( source.getBasinName() );
		setMetName( source.getMetName() );
		setControlName( source.getControlName() );
		setStartState( source.getStartState() );
		setSaveState( source.getSaveState() );
		setTimeWindow( source.startTime, source.forecastTime, source.endTime, source.timeInterval );
		for ( BasinBlendTarget target : source.blendTargets.values() )
		{
			BasinBlendTarget copy = addBlendTarget( target.getName() );
			copy.setBlendMethod( target.getBlendMethod() );
			copy.setFirstValue( target.getFirstValue() );
			copy.setSecondValue( target.getSecondValue() );
			copy.setEnabled( target.isEnabled() );
		}
		baseflowName = source.baseflowName;
		reachName = source.reachName;
		lossSetting = source.lossSetting;
		transformSetting = source.transformSetting;
		routeSetting = source.routeSetting;
		lossParameters.addAll( source.lossParameters );
		transformParameters.addAll( source.transformParameters );
		baseflowParameters.addAll( source.baseflowParameters );
		routingParameters.addAll( source.routingParameters );
		reservoirs.addAll( source.reservoirs );
		title = source.title;
		comment = source.comment;
		units = source.units;
		dataType = source.dataType;
		dataSource = source.dataSource;
		location = source.location;
		remarks = source.remarks;
	}

	/** Writes the forecast as a block of the project's forecast file. */
	void write( PrintWriter out )
	{
		out.println( "Forecast: " + getName() );
		out.println( "     Description: " + getDescription() );
		out.println( "     Basin: " + getBasinName() );
		out.println( "     Meteorology: " + getMetName() );
		out.println( "     Start: " + startTime.dateAndTime() );
		out.println( "     Forecast Time: " + forecastTime.dateAndTime() );
		// not "End:", which ends the block
		out.println( "     End Time: " + endTime.dateAndTime() );
		out.println( "     Time Interval: " + timeInterval );
		if ( !getStartState().isEmpty() )
			out.println( "     Start State: " + getStartState() );
		if ( !getSaveState().isEmpty() )
			out.println( "     Save State: " + getSaveState() );
		// the editor's states, by the names of its rows
		for ( String[] state : new String[][] { { "Baseflow", baseflowName }, { "Reach", reachName }, { "Loss", lossSetting },
				{ "Transform", transformSetting }, { "Route", routeSetting } } )
			if ( !state[1].isEmpty() )
				out.println( "     " + state[0] + ": " + state[1] );
		for ( BasinBlendTarget target : blendTargets.values() )
		{
			// a line each, as the values may hold blanks
			out.println( "     Blend: " + target.getName() );
			out.println( "     Blend Method: " + target.getBlendMethod().name() );
			out.println( "     First Value: " + target.getFirstValue() );
			out.println( "     Second Value: " + target.getSecondValue() );
			out.println( "     Enabled: " + target.isEnabled() );
		}
		out.println( "End:" );
		out.println();
	}

	/** Tells the entry's listeners that its settings changed, so views showing them reload. */
	public void fireEntryChanged()
	{
		List<ModelListener> copy;
		synchronized ( recordFields )
		{
			copy = new ArrayList<>( recordFields );
		}
		copy.forEach( ModelListener::entryChanged );
	}
}
