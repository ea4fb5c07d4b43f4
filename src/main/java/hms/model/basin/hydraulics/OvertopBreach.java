package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;

/**
 * A dam that breaches when it is overtopped: once the pool reaches the trigger elevation at the
 * end of a step, a trapezoidal breach forms, its bottom falling linearly from the top elevation
 * to the bottom elevation and its bottom width growing linearly to the final width over the
 * development time. The flow through the breach is broad-crested weir flow over the trapezoid
 * (Fread): Q = c1 b H^1.5 + c2 z H^2.5, with b the breach bottom width, z the mean side slope
 * (horizontal to vertical) and H the pool over the breach bottom; c1 = 3.1, c2 = 2.45 in feet
 * (1.7 and 1.35 in metres). In a basin file it is the block "Dam Break: Overtop Breach" through
 * "End Dam Break:".
 */
public class OvertopBreach extends Breach
{
	private double triggerElevation = Double.NaN;
	private double topElevation = Double.NaN;
	private double bottomElevation = Double.NaN;
	private double bottomWidth = Double.NaN;
	private double leftSlope = 0.0;
	private double rightSlope = 0.0;
	/** Hours from the start of the breach to its full size. */
	private double developmentHours = Double.NaN;
	/** The end of the step at which the pool reached the trigger elevation; null before. */
	private LocalDateTime breachStart;

	public OvertopBreach( BasinElement2 element )
	{
		super( StructureType.OVERTOP_BREACH, element );
	}

	public double getTriggerElevation()
	{
		return triggerElevation;
	}

	public void setTriggerElevation( double value )
	{
		triggerElevation = value;
	}

	public double getTopElevation()
	{
		return topElevation;
	}

	public void setTopElevation( double value )
	{
		topElevation = value;
	}

	public double getBottomElevation()
	{
		return bottomElevation;
	}

	public void setBottomElevation( double value )
	{
		bottomElevation = value;
	}

	public double getBottomWidth()
	{
		return bottomWidth;
	}

	public void setBottomWidth( double value )
	{
		bottomWidth = value;
	}

	public double getLeftSlope()
	{
		return leftSlope;
	}

	public void setLeftSlope( double value )
	{
		leftSlope = value;
	}

	public double getRightSlope()
	{
		return rightSlope;
	}

	public void setRightSlope( double value )
	{
		rightSlope = value;
	}

	public double getDevelopmentHours()
	{
		return developmentHours;
	}

	public void setDevelopmentHours( double value )
	{
		developmentHours = value;
	}

	/** Whether the breach has started. */
	public boolean isBreached()
	{
		return breachStart != null;
	}

	@Override
	public void initialize()
	{
		breachStart = null;
	}

	/** The part of the breach formed at the compute time (0 before it starts, 1 when complete). */
	private double progress()
	{
		LocalDateTime now = getComputeTime();
		if ( breachStart == null || now == null )
		{
			return 0.0;
		}
		double hours = Duration.between( breachStart, now ).toSeconds() / 3600.0;
		return developmentHours <= 0.0 ? 1.0 : Math.max( 0.0, Math.min( 1.0, hours / developmentHours ) );
	}

	@Override
	public double getFlowAt( double elevation )
	{
		double fraction = progress();
		if ( fraction <= 0.0 || validate() > 0 )
		{
			return 0.0;
		}
		double bottom = topElevation - fraction * ( topElevation - bottomElevation );
		double width = fraction * bottomWidth;
		double head = elevation - bottom;
		if ( head <= 0.0 )
		{
			return 0.0;
		}
		boolean english = getUnitSystem() == 1;
		double slope = 0.5 * ( leftSlope + rightSlope );
		return ( english ? 3.1 : 1.7 ) * width * Math.pow( head, 1.5 ) + ( english ? 2.45 : 1.35 ) * slope * Math.pow( head, 2.5 );
	}

	/** The breach starts at the end of the first step with the pool at or over the trigger elevation. */
	@Override
	public void endStep( double elevation )
	{
		if ( breachStart == null && !Double.isNaN( triggerElevation ) && elevation >= triggerElevation )
		{
			breachStart = getComputeTime();
		}
		super.endStep( elevation );
	}

	@Override
	public int validate()
	{
		int errors = 0;
		if ( Double.isNaN( triggerElevation ) || Double.isNaN( topElevation ) || Double.isNaN( bottomElevation )
				|| bottomElevation > topElevation )
		{
			errors++;
		}
		if ( Double.isNaN( bottomWidth ) || bottomWidth < 0.0 || leftSlope < 0.0 || rightSlope < 0.0 )
		{
			errors++;
		}
		if ( Double.isNaN( developmentHours ) || developmentHours < 0.0 )
		{
			errors++;
		}
		return errors;
	}

	@Override
	protected String blockName()
	{
		return "Dam Break";
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		switch ( key.toLowerCase() )
		{
			case "triggerelevation" -> triggerElevation = parse( value );
			case "topelevation" -> topElevation = parse( value );
			case "bottomelevation" -> bottomElevation = parse( value );
			case "bottomwidth" -> bottomWidth = parse( value );
			case "leftslope" -> leftSlope = parse( value );
			case "rightslope" -> rightSlope = parse( value );
			case "developmenttime" -> developmentHours = parse( value );
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void writeValues( PrintWriter writer )
	{
		write( writer, "Trigger Elevation", triggerElevation );
		write( writer, "Top Elevation", topElevation );
		write( writer, "Bottom Elevation", bottomElevation );
		write( writer, "Bottom Width", bottomWidth );
		write( writer, "Left Slope", leftSlope );
		write( writer, "Right Slope", rightSlope );
		write( writer, "Development Time", developmentHours );
	}
}
