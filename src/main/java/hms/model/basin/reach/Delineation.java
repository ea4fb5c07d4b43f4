package hms.model.basin.reach;

import hms.ParamRange;
import hms.ParameterKind;
import hms.model.basin.Basin;
import hms.util.DataTimeUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The delineation of a basin: the stream reaches its subbasins were cut along, with the elements
 * placed on each (see ReachIndex). It is kept in the basin's folder in REACH_FILE, one reach a
 * line: the reach's name, then the names of its elements, separated by tabs. Changes are made
 * between beginEdit and endEdit; save writes the reaches that were read.
 */
public class Delineation
{
	public static final String REACH_FILE = "reaches.txt";

	private final Basin basin;
	private final ReachIndex index = new ReachIndex( this );
	private boolean loaded;
	private int edits;

	public Delineation( Basin basin )
	{
		this.basin = basin;
	}

	/** The area a stream must drain before a subbasin is cut at it (KM2); unset until given. */
	private final ParamRange subbasinThreshold = new ParamRange( ParameterKind.STREAM_THRESHOLD, 2 );

	/** The subbasin threshold stored with the delineation. */
	public ParamRange getSubbasinThreshold()
	{
		return subbasinThreshold;
	}

	/** Adds (or replaces) a reach of that name, with the names of the elements placed on it. */
	public synchronized void addReach( String name, List<String> elements )
	{
		getIndex().put( name, elements );
	}

	public synchronized void beginEdit()
	{
		edits++;
	}

	public synchronized void endEdit()
	{
		if ( edits > 0 )
			edits--;
	}

	public synchronized boolean isEditing()
	{
		return edits > 0;
	}

	private Path file()
	{
		return Paths.get( DataTimeUtil.combine( basin.getFileManager().getDirectory(), REACH_FILE ) );
	}

	/** The reaches, read from the basin's folder on first use (none when there is no file). */
	public synchronized ReachIndex getIndex()
	{
		if ( !loaded )
		{
			index.clear();
			Path file = file();
			if ( Files.exists( file ) )
			{
				try
				{
					for ( String line : Files.readAllLines( file, StandardCharsets.UTF_8 ) )
					{
						if ( line.isBlank() )
							continue;
						List<String> parts = Arrays.asList( line.split( "\t" ) );
						index.put( parts.get( 0 ), parts.subList( 1, parts.size() ) );
					}
				}
				catch ( IOException e )
				{
					throw new UncheckedIOException( e );
				}
			}
			loaded = true;
		}
		return index;
	}

	/** The reaches for a user, who gives them back with ReachIndex.release. */
	public synchronized ReachIndex acquireIndex()
	{
		ReachIndex reaches = getIndex();
		reaches.acquire();
		return reaches;
	}

	synchronized void unload()
	{
		loaded = false;
		index.clear();
	}

	/** Writes the reaches to the basin's folder; nothing when they were not read. */
	public synchronized void save()
	{
		if ( !loaded )
			return;
		List<String> lines = new ArrayList<>();
		for ( ReachIndex.Reach reach : index.getReaches() )
		{
			List<String> parts = new ArrayList<>();
			parts.add( reach.getName() );
			parts.addAll( ReachIndex.getElements( reach ) );
			lines.add( String.join( "\t", parts ) );
		}
		try
		{
			Path file = file();
			Files.createDirectories( file.getParent() );
			Files.write( file, lines, StandardCharsets.UTF_8 );
		}
		catch ( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}
}
