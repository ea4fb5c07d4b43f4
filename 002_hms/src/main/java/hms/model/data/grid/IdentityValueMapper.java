/*
 * Value mapper that leaves grid values unchanged and writes no detail lines.
 */
package hms.model.data.grid;

import java.io.PrintWriter;

public class IdentityValueMapper implements ValueMapper
	{
	private IdentityValueMapper()
		{
		}
	
	
	public static IdentityValueMapper instance()
		{
		// Returns a new instance on each call.
		return new IdentityValueMapper();
		}
	
	
	@Override
	public double[] map(double[] input)
		{
		return input;
		}
	
	
	@Override
	public void writeDetails(PrintWriter writer)
		{
		}
	}
