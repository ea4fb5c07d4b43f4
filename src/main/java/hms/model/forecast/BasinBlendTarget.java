package hms.model.forecast;

import hec.heclib.util.HecTime;
import hms.model.basin.blend.BlendType;

/**
 * How the computed flow of one basin element of a forecast is blended into the observed flow at
 * the forecast time: the blend method (none, step, linear taper), its first and second values as
 * the blend dialog enters them (a step blend keeps only the second), and whether it is in use.
 */
public class BasinBlendTarget implements BlendElement
{
	private String name;
	private BlendType blendMethod = BlendType.NO_BLEND;
	private String firstValue = "";
	private String secondValue = "";
	private boolean enabled;

	public BasinBlendTarget( String name )
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	void setName( String name )
	{
		this.name = name;
	}

	public BlendType getBlendMethod()
	{
		return blendMethod;
	}

	public void setBlendMethod( BlendType blendMethod )
	{
		this.blendMethod = blendMethod == null ? BlendType.NO_BLEND : blendMethod;
	}

	public String getFirstValue()
	{
		return firstValue;
	}

	public void setFirstValue( String firstValue )
	{
		this.firstValue = firstValue == null ? "" : firstValue;
	}

	public String getSecondValue()
	{
		return secondValue;
	}

	public void setSecondValue( String secondValue )
	{
		this.secondValue = secondValue == null ? "" : secondValue;
	}

	@Override
	public BlendType getBlendType()
	{
		return blendMethod;
	}

	/** The first value read as a time (undefined when empty or unreadable). */
	@Override
	public HecTime getTaper()
	{
		return toTime( firstValue );
	}

	/** The second value read as a time (undefined when empty or unreadable). */
	@Override
	public HecTime getMissing()
	{
		return toTime( secondValue );
	}

	private static HecTime toTime( String value )
	{
		HecTime time = new HecTime();
		if ( !value.isEmpty() )
		{
			time.set( value );
		}
		return time;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}
}
