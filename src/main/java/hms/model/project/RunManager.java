package hms.model.project;

import hms.model.Project;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.element.ScenarioSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import hec.heclib.dss.HecDSSUtilities;

/**
 * The simulation runs of a project, in the order they were added; a run is found by name as the
 * project's name comparator compares names.
 */
public class RunManager implements ScenarioSource
{
	private final Project project;
	private final List<Run> runs = new CopyOnWriteArrayList<>();
	private final List<RunManagerObserver> observers = new CopyOnWriteArrayList<>();

	public RunManager( Project project )
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}

	/** The runs, in a new list the caller may change. */
	public List<Run> getRuns()
	{
		return new ArrayList<>( runs );
	}

	public List<Run> getEntries()
	{
		return getRuns();
	}

	/** The run of that name; null when there is none. */
	public Run getRun( String name )
	{
		for ( Run run : runs )
		{
			if ( DataComparators.getNameComparator().compare( run.getName(), name ) == 0 )
			{
				return run;
			}
		}
		return null;
	}

	/**
	 * Makes a run of that name in the project and adds it, to the project file's runs too; null
	 * when the name is taken.
	 */
	public Run createRun( String name )
	{
		if ( name == null || name.length() == 0 || getRun( name ) != null )
		{
			return null;
		}
		Run run = new Run( project, name );
		runs.add( run );
		if ( project.projectFile() != null )
		{
			project.projectFile().replaceRun( new RunEntry( name ) );
		}
		for ( RunManagerObserver observer : observers )
		{
			observer.runAdded( run );
		}
		DataAdapter.fireComputeCreated( run, RunManager.class );
		return run;
	}

	public void removeRun( String name )
	{
		Run run = getRun( name );
		if ( run != null )
		{
			runs.remove( run );
			// the store's catalog is blind to case: a run named so in other case (one renamed so) owns the records
			if ( runs.stream().noneMatch( r -> r.getName().equalsIgnoreCase( run.getName() ) ) )
			{
				run.deleteResults();
			}
			if ( ModelRegistry.getComputeSpecification() == run )
			{
				ModelRegistry.setComputeSpecification( null, RunManager.class );
			}
			for ( RunManagerObserver observer : observers )
			{
				observer.runRemoved( run );
			}
			project.getEnsembleAnalysisManager().getAnalyses().forEach( a -> a.removeMember( "EnsembleAnalysis_RunType", name ) );
		}
	}

	/**
	 * Makes a run of the target name that joins the same basin model, met model and control
	 * specifications as the source run, with its description; null when there is
	 * no source run or the target name is taken.
	 */
	public Run copyRun( String sourceName, String targetName )
	{
		Run source = getRun( sourceName );
		if ( source == null )
		{
			return null;
		}
		Run copy = createRun( targetName );
		if ( copy != null )
		{
			copy.setDescription( source.getDescription() );
			copy.setBasinName( source.getBasinName() );
			copy.setMetName( source.getMetName() );
			copy.setControlName( source.getControlName() );
			copy.setSaveState( source.getSaveState() );
			copy.setStartState( source.getStartState() );
			copy.getSelector().copySelections( source.getSelector() );
			copy.copyOutputVariables( source );
		}
		return copy;
	}

	/**
	 * Gives the run a new name: a copy under the new name takes its place, its results in the
	 * store renamed with it (F part "RUN:" and the new name); null when there is no such run or the
	 * new name is taken.
	 */
	public Run renameRun( String oldName, String newName )
	{
		Run old = getRun( oldName );
		Run renamed = copyRun( oldName, newName );
		if ( renamed != null )
		{
			// the store's catalog is blind to case: a run named so in other case owns the records
			Vector<String> olds = new Vector<>( runs.stream().anyMatch( r -> r != old && r != renamed && r.getName().equalsIgnoreCase( oldName ) )
					? List.of() : Arrays.asList( old.storedPathnames() ) );
			Vector<String> news = new Vector<>();
			for ( String pathname : olds )
			{
				news.add( pathname.substring( 0, pathname.length() - oldName.length() - 1 ) + newName + "/" );
			}
			HecDSSUtilities dss = new HecDSSUtilities();
			dss.setDSSFileName( old.getStoreFile() );
			dss.renameRecords( olds, news );
			dss.close();
			// and so does its spatial results file, named by the run's name
			new File( old.getOutput( null ).getSpatialResultsFile( false ) ).renameTo( new File( renamed.getOutput( null ).getSpatialResultsFile( false ) ) );
			// before removeRun, which drops the ensembles' members of the old name
			project.getEnsembleAnalysisManager().getAnalyses().forEach( a -> a.renameMember( "EnsembleAnalysis_RunType", oldName, newName ) );
			removeRun( oldName );
			// the trials and analyses of the run keep it under its new name
			project.getOptimizationManager().getTrials().stream().filter( t -> oldName.equals( t.getRunName() ) ).forEach( t -> t.setSettingA( newName ) );
			project.getMonteCarloManager().getAnalyses().stream().filter( a -> oldName.equals( a.getRunName() ) ).forEach( a -> a.setSettingA( newName ) );
			project.getDepthAreaAnalysisManager().getEntries().stream().filter( a -> oldName.equals( a.getRunName() ) ).forEach( a -> a.setRunName( newName ) );
			project.getFrequencyAnalysisManager().getAnalyses().forEach( a -> a.renameRun( oldName, newName ) );
		}
		return renamed;
	}

	public void addObserver( RunManagerObserver observer )
	{
		observers.add( observer );
	}

	public void removeObserver( RunManagerObserver observer )
	{
		observers.remove( observer );
	}
}
