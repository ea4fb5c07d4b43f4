package hms.model.forecast;

import hms.model.Project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A forecast as the auto-forecast job and the forecast tasks keep it (002 calls it the forecast's
 * record): the forecast entry with the named data it was made with, the value assigned to it, and
 * the source (a "FOR:" name and a data key) that flags it as the input of a run.
 */
public class DataRecord extends ForecastEntry
{
	private final Map<String, String> data = new LinkedHashMap<>();
	private String value;
	private String source = "";
	private String sourceKey = "";
	private boolean input;

	public DataRecord( Project project, String name )
	{
		super( project, name );
	}

	/** The data held under that key; null when there is none. */
	public String findData( String key )
	{
		return data.get( key );
	}

	/** Holds the value under that key. */
	public void putData( String key, String value )
	{
		data.put( key, value );
	}

	/** The forecast variables it holds data for: the data keys that name one (e.g. PRECIPITATION). */
	public List<ForecastVariable> getVariables()
	{
		List<ForecastVariable> variables = new ArrayList<>();
		for ( ForecastVariable variable : ForecastVariable.values() )
		{
			if ( data.containsKey( variable.name() ) )
			{
				variables.add( variable );
			}
		}
		return variables;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
		setModified( true );
	}

	public String getSource()
	{
		return source;
	}

	public void setSource( String source )
	{
		this.source = source == null ? "" : source;
	}

	public String getSourceKey()
	{
		return sourceKey;
	}

	public void setSourceKey( String sourceKey )
	{
		this.sourceKey = sourceKey == null ? "" : sourceKey;
	}

	public boolean isInput()
	{
		return input;
	}

	/**
	 * Flags the record as input of a run (or clears the flag); 0, or -1 when it is to be flagged
	 * but has no source.
	 */
	public int setInput( boolean flag )
	{
		if ( flag && source.isEmpty() )
		{
			return -1;
		}
		input = flag;
		return 0;
	}
}
