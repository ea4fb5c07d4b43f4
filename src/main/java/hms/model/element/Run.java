package hms.model.element;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.ModelComponent;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.SpatialVariable;
import hms.model.data.TimeWindow;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;
import hms.model.project.Project2;
import hms.results.ResultsManager;
import hms.util.PropertyEntry;
import hms.variables.hdf.SpatialResultsWriter;

import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import hec.heclib.dss.HecDSSUtilities;

/**
 * A simulation run of a project: the basin model, met model and control specification it joins.
 * compute opens the three in the project, makes the run's window from the control specification
 * (start, end, interval) and computes the basin with the met model over it (SimulationCompute),
 * its results going to the run's store file (the project's store unless one is set) under the F
 * part "RUN:" and the run's name.
 */
public class Run extends ModelComponent implements ComputeResult
{
	private final Project project;
	private final String name;
	private String description = "";
	private String basinName = "";
	private String metName = "";
	private String controlName = "";
	private String storeFile;
	private int result;
	private boolean computed;
	/** Whether the store file holds the run's records (read once, for a run not computed since the project opened). */
	private Boolean stored;
	/** The spatial output variables the run writes; empty until read with the run or first computed. */
	private final OutputVariableSet outputVariables = new OutputVariableSet( this );
	private final List<ResultListener> resultListeners = new CopyOnWriteArrayList<>();
	/** The snapshot the run takes of its basin's state at the end of its window; empty for none. */
	private String saveState = "";
	/** The snapshot whose state the run starts from; empty to start from the methods' initial conditions. */
	private String startState = "";

	public Run( Project project, String name )
	{
		super( name );
		this.project = project;
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/** The id the run's results are matched by: its name. */
	public String getId()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description == null ? "" : description;
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.RUN;
	}

	@Override
	public String getBasinName()
	{
		return basinName;
	}

	/** The basin of the run's basin model in the project; null when the project has none of that name. */
	public Basin getBasinModel()
	{
		BasinModel basinModel = project.getBasinProxy( basinName );
		return basinModel == null ? null : basinModel.getBasinModel();
	}

	public void setBasinName( String basinName )
	{
		this.basinName = basinName == null ? "" : basinName;
	}

	@Override
	public String getMetName()
	{
		return metName;
	}

	public void setMetName( String metName )
	{
		this.metName = metName == null ? "" : metName;
	}

	public String getControlName()
	{
		return controlName;
	}

	public void setControlName( String controlName )
	{
		this.controlName = controlName == null ? "" : controlName;
	}

	/** The store file the results are written to: the one set, else the project's. */
	public String getSaveState()
	{
		return saveState;
	}

	public void setSaveState( String saveState )
	{
		this.saveState = saveState == null ? "" : saveState.trim();
	}

	public String getStartState()
	{
		return startState;
	}

	public void setStartState( String startState )
	{
		this.startState = startState == null ? "" : startState.trim();
	}

	public String getStoreFile()
	{
		return storeFile != null ? storeFile : project.projectDSSFileName();
	}

	public void setStoreFile( String storeFile )
	{
		this.storeFile = storeFile;
	}

	/**
	 * Deletes the run's results: the records of its store file whose F part is the run's
	 * ("RUN:" and its name), and its spatial results file. The run has no results afterwards until
	 * it is computed again.
	 */
	public void deleteResults()
	{
		new File( getOutput( null ).getSpatialResultsFile( false ) ).delete();
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName( getStoreFile() );
		Vector<String> pathnames = new Vector<>( Arrays.asList( storedPathnames() ) );
		if ( !pathnames.isEmpty() )
		{
			dss.delete( pathnames );
		}
		dss.close();
		computed = false;
		stored = false;
		result = 0;
	}

	/** Whether the run names a basin model, a met model and a control specification. */
	public boolean isReady()
	{
		return basinName.length() > 0 && metName.length() > 0 && controlName.length() > 0;
	}

	/** Computed with success, or (not computed since the project opened) its outflow records are in the store file. */
	@Override
	public boolean hasResults()
	{
		if ( !computed && stored == null )
		{
			// every compute writes its elements' outflow (C part FLOW)
			stored = Arrays.stream( storedPathnames() ).anyMatch( p -> p.toUpperCase().contains( "/FLOW/" ) );
		}
		return computed ? result >= 0 : stored;
	}

	/** The pathnames of the run's records in its store file (its F part, "RUN:" and its name). */
	public String[] storedPathnames()
	{
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName( getStoreFile() );
		String[] pathnames = dss.getCatalog( false, "/*/*/*/*/*/" + getFPart() + "/" );
		dss.close();
		return pathnames;
	}

	/** The status of the last compute (0 computed, -1 failed); 0 before the first. */
	public int getResult()
	{
		return result;
	}

	/**
	 * Computes the run; returns 0, or -1 when a component is missing from the project (the message
	 * log names it) or the compute failed.
	 */
	public int compute()
	{
		return compute( this );
	}

	/**
	 * Computes the run for that compute (the run itself, or a trial or analysis that computes it):
	 * the records go under the compute's F part and its spatial results to its own file; a
	 * compute for another leaves the run's own results, status, listeners and Save State as they are.
	 * 0, or -1 as compute().
	 */
	public int compute( ComputeResult owner )
	{
		int result;
		BasinModel basinModel = project.getBasinProxy( basinName );
		MetProxy met = project.getMetProxy( metName );
		project.openControl( controlName );
		ControlHandle control = project.control();
		if ( !isReady() || basinModel == null || met == null || control == null )
		{
			// the message log says which of the run's components the project lacks
			String kind = basinModel == null ? "window.kind.basin" : met == null ? "window.kind.met" : "window.kind.control";
			String component = basinModel == null ? basinName : met == null ? metName : controlName;
			ErrorProcessor.notifyError( Messages.getString("Global_Error_Prefix") + MessageFormat.format( Messages.getString( "Run_ComponentMissing" ),
					name, Messages.getString( kind ), component ), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return own( owner, -1 );
		}
		// a control with no start or end, or one that does not end after it starts, stops the run
		// as it stops an analysis member (ComputeRun.validateTimeWindow)
		if ( !control.getStartTime().isDefined() || !control.getEndTime().isDefined()
			|| control.getEndTime().value() <= control.getStartTime().value() )
		{
			ErrorProcessor.notifyError( Messages.getString( "Global_Error_Prefix" ) + MessageFormat.format( Messages.getString( "Run_ControlWindow" ),
					name, controlName ), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return own( owner, -1 );
		}
		Project2 window = new Project2( control.getStartTime(), control.getEndTime(), control.getTimeInterval() );
		window.setProject( project );
		window.setPathParts( "", owner.getFPart() );
		RunOutputStore store = new RunOutputStore( getStoreFile() );
		store.setSelection( getSelector().getSelectionManager() );
		Basin basin = basinModel.acquire();
		MetModel metModel = met.acquire();
		try
		{
			// the spatial variables (defaults made now, before the compute) the results are written for
			Collection spatial = getOutputVariables().getVariables();
			if ( owner == this )
			{
				// the compute replaces the run's earlier records as a whole: none stays of an element the basin
				// no longer holds or a series it no longer lists; a trial's Markov chains and the grids under the run's
				// F part (a gridded RHEM's sediment loads, computed outside; their D part is a time) stay
				HecDSSUtilities dss = new HecDSSUtilities();
				dss.setDSSFileName( getStoreFile() );
				dss.delete( new Vector<>( Arrays.stream( storedPathnames() ).filter( p -> !p.toUpperCase().contains( "/" + ResultsManager.MARKOV_CHAIN + "/" )
					&& !p.split( "/" )[4].contains( ":" ) ).toList() ) );
				dss.close();
			}
			result = SnapshotState.restore( project.snapshotAlbum(), startState, basin );
			if ( result == 0 )
				result = new SimulationCompute( basin, metModel, window, store ).compute();
			if ( result == 0 && owner == this && !saveState.isEmpty() )
				result = SnapshotState.save( project.snapshotAlbum(), saveState, control.getEndTime(), name, basin );
			if ( result == 0 )
			{
				// the subbasins' spatial results go where the animation toolbar reads them
				window.setComputeResult( this );
				String spatialFile = owner.getOutput( null ).getSpatialResultsFile( true );
				if ( !SpatialResultsWriter.write( spatialFile, basin, window, spatial ) )
				{
					ErrorProcessor.notifyError( Messages.getString( "Global_Error_Prefix" ) + MessageFormat.format( Messages.getString( "Run_SpatialResults" ),
							name, spatialFile ), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					result = -1;
				}
			}
		}
		catch ( ModelException e )
		{
			// the element that stopped the run reported why in the message log
			result = -1;
		}
		catch ( RuntimeException e )
		{
			ErrorProcessor.notifyError( e );
			result = -1;
		}
		finally
		{
			met.release();
			basinModel.release();
		}
		if ( owner != this )
			return result;
		own( owner, result );
		window.setComputeResult( this );
		resultChanged( window );
		return result;
	}

	/** Tells the run's result listeners that it computed over the window (null: a window not its own). */
	protected void resultChanged( Project2 window )
	{
		for ( ResultListener listener : resultListeners )
		{
			listener.onResultChanged( window, hasResults() );
		}
	}

	/** The status of a compute, the run's own when the compute was for the run. */
	private int own( ComputeResult owner, int status )
	{
		if ( owner == this )
		{
			result = status;
			computed = true;
		}
		return status;
	}

	public void addResultListener( ResultListener listener )
	{
		resultListeners.add( listener );
	}

	public void removeResultListener( ResultListener listener )
	{
		resultListeners.remove( listener );
	}

	/** The run's control specification in the project; null when the project has none of its name. */
	@Override
	public ControlHandle getControl()
	{
		return project.findControl( controlName );
	}

	/** The time interval of the run's control specification; 0 when the project has none of its name. */
	@Override
	public int getTimeStep()
	{
		ControlHandle control = project.findControl( controlName );
		return control != null ? control.getTimeInterval() : 0;
	}

	/** The window of the run's control specification; null when the project has none of its name. */
	@Override
	public TimeWindow getTimeWindow()
	{
		ControlHandle control = project.findControl( controlName );
		return control != null ? new TimeWindow( control.getStartTime(), control.getEndTime() ) : null;
	}

	@Override
	public String getDssFileName()
	{
		return getStoreFile();
	}

	/**
	 * The spatial output variables the run writes: those read with the run, else (the first time
	 * it computes) the defaults its basin and met models give, one of each type.
	 */
	public OutputVariableSet getOutputVariables()
	{
		if ( outputVariables.getVariables().isEmpty() )
		{
			for ( Object variable : outputVariables.buildDefaultVariables() )
			{
				outputVariables.addVariable( (SpatialVariable) variable );
			}
		}
		return outputVariables;
	}

	/** Takes the spatial output variables of another run (the run a copy is made of), as new variables. */
	public void copyOutputVariables( Run source )
	{
		outputVariables.getVariables().addAll( new OutputVariableSet( source.outputVariables, this ).getVariables() );
	}

	/** Reads the run's spatial output variables from its block of the run file (blanks removed from the keys). */
	public void readOutputVariables( List<PropertyEntry> block )
	{
		outputVariables.readVariables( block );
	}

	/** Writes the run's block of the project's run file: its components and its output selection. */
	public void writeRun( PrintWriter writer )
	{
		writer.println( "Run: " + name );
		writer.println( "     Description: " + description );
		writer.println( "     Basin: " + basinName );
		writer.println( "     Precipitation: " + metName );
		writer.println( "     Control: " + controlName );
		if ( !saveState.isEmpty() )
			writer.println( "     Save State: " + saveState );
		if ( !startState.isEmpty() )
			writer.println( "     Start State: " + startState );
		getSelector().write( writer );
		outputVariables.writeVariables( writer );
		writer.println( "End:" );
		writer.println();
	}
}
