package hms.model.basin.sediment;

import java.util.Arrays;

/**
 * One value per sediment grade of an element for one time step (a load, a rate, a
 * concentration): sized by the element's grade count and indexed like its grades. Buffers add
 * grade by grade.
 */
public class ComputeBuffer
{
	private final double[] values;

	/** A buffer of zeros, one per grade of the element (none without an element). */
	public ComputeBuffer( BasinElement element )
	{
		values = new double[element == null ? 0 : element.getSize()];
	}

	/** A copy of the other buffer's values. */
	public ComputeBuffer( ComputeBuffer other )
	{
		values = other.values.clone();
	}

	public int size()
	{
		return values.length;
	}

	public double get( int index )
	{
		return values[index];
	}

	public void set( int index, double value )
	{
		values[index] = value;
	}

	/** Adds the amount to the value of one grade. */
	public void add( int index, double amount )
	{
		values[index] += amount;
	}

	/** Adds the other buffer's values, grade by grade. */
	public void add( ComputeBuffer other )
	{
		for ( int i = 0; i < values.length; i++ )
		{
			values[i] += other.values[i];
		}
	}

	/** Adds the other buffer's values to this running total, grade by grade. */
	public void addTotal( ComputeBuffer other )
	{
		add( other );
	}

	/** Takes the values, one per grade, from the array (the array is not kept). */
	public void setValues( double[] newValues )
	{
		System.arraycopy( newValues, 0, values, 0, values.length );
	}

	/** Sets every grade's value to zero. */
	public void clear()
	{
		Arrays.fill( values, 0.0 );
	}

	/** Empties the buffer after its values were handed on: every grade back to zero. */
	public void reset()
	{
		clear();
	}
}
