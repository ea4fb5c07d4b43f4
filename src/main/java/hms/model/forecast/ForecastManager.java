package hms.model.forecast;

import hec.heclib.dss.HecDSSUtilities;
import hms.model.Project;
import hms.model.core.CoreModel;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The forecast alternatives of a project, in the order they were added; a forecast is found by
 * name as the project's name comparator compares names.
 */
public class ForecastManager implements CoreModel
{
	private final Project project;
	private final List<Forecast> forecasts = new CopyOnWriteArrayList<>();
	private final List<ForecastManagerObserver> observers = new CopyOnWriteArrayList<>();

	public ForecastManager( Project project )
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}

	/** The forecasts, in a new list the caller may change. */
	public List<Forecast> getForecasts()
	{
		return new ArrayList<>( forecasts );
	}

	/** The forecast of that name; null when there is none. */
	public Forecast getForecast( String name )
	{
		for ( Forecast forecast : forecasts )
		{
			if ( DataComparators.getNameComparator().compare( forecast.getName(), name ) == 0 )
			{
				return forecast;
			}
		}
		return null;
	}

	public List<Forecast> getSpecifications()
	{
		return getForecasts();
	}

	public List<Forecast> getEntries()
	{
		return getForecasts();
	}

	public Forecast getEntry( String name )
	{
		return getForecast( name );
	}

	public Forecast getRecord( String name )
	{
		return getForecast( name );
	}

	/** The name itself when no forecast has it, else the name with the first free "_n" suffix. */
	public String getUniqueName( String name )
	{
		String unique = name;
		for ( int i = 1; getForecast( unique ) != null; i++ )
		{
			unique = name + "_" + i;
		}
		return unique;
	}

	/** Makes a forecast of that name in the project and adds it; null when the name is taken. */
	public Forecast createForecast( String name )
	{
		if ( name == null || name.length() == 0 || getForecast( name ) != null )
		{
			return null;
		}
		Forecast forecast = new Forecast( project, name );
		add( forecast );
		return forecast;
	}

	/** Makes a forecast holding that data, not yet added (see add). */
	public Forecast create( String name, Map<String, String> data )
	{
		Forecast forecast = new Forecast( project, name );
		data.forEach( forecast::putData );
		return forecast;
	}

	/** Adds a forecast made by create, replacing one of the same name. */
	public void add( DataRecord record )
	{
		if ( record instanceof Forecast forecast )
		{
			remove( forecast.getName() );
			forecasts.add( forecast );
			for ( ForecastManagerObserver observer : observers )
			{
				observer.forecastAdded( forecast );
			}
			DataAdapter.fireComputeCreated( forecast, ForecastManager.class );
		}
	}

	/** The forecast of that name for editing (the pathnames map is the caller's); null when none. */
	public Forecast openForecast( String name, Map pathnames )
	{
		return getForecast( name );
	}

	/** Takes an edited forecast back: it is marked changed, and added when it is not held yet. */
	public void updateForecast( ForecastEntry entry )
	{
		entry.setModified( true );
		entry.fireEntryChanged();
		if ( entry instanceof Forecast forecast && !forecasts.contains( forecast ) )
		{
			add( forecast );
		}
	}

	/** A copy of the source under the target name, added; null when the name is taken. */
	public Forecast copyForecast( ForecastEntry source, String targetName )
	{
		if ( source == null || getForecast( targetName ) != null )
		{
			return null;
		}
		Forecast copy = new Forecast( project, targetName );
		copy.copyFrom( source );
		add( copy );
		return copy;
	}

	/**
	 * Gives the forecast a new name, as a run is renamed: a copy under the new name, its results in
	 * the store renamed with it (F part "FORECAST:" and the new name), then the old one removed;
	 * null when there is no such forecast or the new name is taken.
	 */
	public Forecast renameForecast( String name, String target )
	{
		Forecast old = getForecast( name );
		Forecast renamed = copyForecast( old, target );
		if ( renamed != null )
		{
			// the store's catalog is blind to case: a forecast named so in other case owns the records
			Vector<String> olds = new Vector<>( forecasts.stream().anyMatch( f -> f != old && f != renamed && f.getName().equalsIgnoreCase( name ) )
					? List.of() : Arrays.asList( old.storedPathnames() ) );
			Vector<String> news = new Vector<>();
			olds.forEach( p -> news.add( p.substring( 0, p.length() - name.length() - 1 ) + target + "/" ) );
			HecDSSUtilities dss = new HecDSSUtilities();
			dss.setDSSFileName( old.getStoreFile() );
			dss.renameRecords( olds, news );
			dss.close();
			// and so does its spatial results file, named by the forecast's name
			new File( old.getOutput( null ).getSpatialResultsFile( false ) ).renameTo( new File( renamed.getOutput( null ).getSpatialResultsFile( false ) ) );
			remove( name );
			project.getEnsembleAnalysisManager().getAnalyses().forEach( a -> a.renameMember( "EnsembleAnalysis_ForecastType", name, target ) );
		}
		return renamed;
	}

	/** Whether the named forecast exists and, for a non-empty key, holds data under it. */
	public boolean exists( String name, String key )
	{
		Forecast forecast = getForecast( name );
		return forecast != null && ( key == null || key.isEmpty() || forecast.findData( key ) != null );
	}

	/** Whether no forecast uses that met model. */
	public boolean isUnassigned( String metName )
	{
		for ( Forecast forecast : forecasts )
		{
			if ( DataComparators.getNameComparator().compare( forecast.getMetName(), metName ) == 0 )
			{
				return false;
			}
		}
		return true;
	}

	/** Clears that met model from the forecasts that use it. */
	public void unassign( String metName )
	{
		for ( Forecast forecast : forecasts )
		{
			if ( DataComparators.getNameComparator().compare( forecast.getMetName(), metName ) == 0 )
			{
				forecast.setMetName( "" );
				forecast.setModified( true );
			}
		}
	}

	/** Removes the forecast the user deletes, with its results, and drops it from the ensembles that list it. */
	public void removeForecast( String name )
	{
		removeReplaced( name );
		project.getEnsembleAnalysisManager().getAnalyses().forEach( a -> a.removeMember( "EnsembleAnalysis_ForecastType", name ) );
	}

	/** Removes the forecast with its results (its records in the store and its spatial results file); the ensembles that list it keep it. */
	public void removeReplaced( String name )
	{
		Forecast forecast = getForecast( name );
		// the store's catalog is blind to case: a forecast named so in other case owns the records
		if ( forecast != null && forecasts.stream().noneMatch( f -> f != forecast && f.getName().equalsIgnoreCase( name ) ) )
		{
			forecast.deleteResults();
		}
		remove( name );
	}

	public void remove( String name )
	{
		Forecast forecast = getForecast( name );
		if ( forecast != null )
		{
			forecasts.remove( forecast );
			for ( ForecastManagerObserver observer : observers )
			{
				observer.forecastRemoved( forecast );
			}
		}
	}

	public void addObserver( ForecastManagerObserver observer )
	{
		observers.add( observer );
	}

	public void removeObserver( ForecastManagerObserver observer )
	{
		observers.remove( observer );
	}

	/**
	 * Writes the forecast alternatives into the archive directory as the project file
	 * "prefix.forecast" (one block per forecast: its components, window and blending); returns
	 * the number of errors (1 when the file could not be written).
	 */
	public int archive( String filePrefix, String outputDir )
	{
		if ( forecasts.isEmpty() )
		{
			return 0;
		}
		Path file = Path.of( outputDir, filePrefix + ".forecast" );
		try ( PrintWriter out = new PrintWriter( Files.newBufferedWriter( file, StandardCharsets.UTF_8 ) ) )
		{
			for ( Forecast forecast : forecasts )
			{
				forecast.write( out );
			}
			return out.checkError() ? 1 : 0;
		}
		catch ( IOException ex )
		{
			return 1;
		}
	}
}
