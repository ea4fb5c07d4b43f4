package hms.model;

import java.io.PrintWriter;

/**
 * A parameter whose value is one of the choices a method offers (an OptionValue): how a snow
 * initial condition is set, which temporal disaggregation a temperature method uses. A method
 * keeps one per choice, made as a copy of a shared template, and writes it as one "Name: choice"
 * line of its parameter block.
 */
public class TemporalParams extends Parameter2<OptionValue>
{
	private OptionValue selection;

	public TemporalParams( Object key, OptionValue selection )
	{
		super( key );
		this.selection = selection;
	}

	/** A separate parameter with the same key and choice. */
	public TemporalParams( TemporalParams that )
	{
		super( that );
		this.selection = that.selection;
	}

	public OptionValue getSelection()
	{
		return selection;
	}

	/** Chooses the option; true when the choice changed. */
	public boolean setSelection( OptionValue selection )
	{
		boolean changed = this.selection != selection;
		this.selection = selection;
		return changed;
	}

	/** The same as setSelection, under the name the temperature methods use. */
	public boolean setMethod( OptionValue method )
	{
		return setSelection( method );
	}

	@Override
	public OptionValue getValue()
	{
		return selection;
	}

	@Override
	public boolean setValue( OptionValue value )
	{
		return setSelection( value );
	}

	@Override
	public TemporalParams copy()
	{
		return new TemporalParams( this );
	}

	/** Writes the parameter's line, when a choice is made; the number of lines written. */
	public int write( PrintWriter writer )
	{
		if ( selection == null )
		{
			return 0;
		}
		writer.println( "     " + getName() + ": " + selection );
		return 1;
	}
}
