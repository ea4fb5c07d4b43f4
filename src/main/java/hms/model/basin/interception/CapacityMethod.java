package hms.model.basin.interception;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.NumericMethodParameter;
import hms.model.basin.Subbasin2;
import hms.model.basin.canopy.InterceptionCapacityType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * How the interception (storage) capacity of a subbasin's canopy is had: a fixed value
 * (FixedCapacity) or the area-weighted mean of a capacity grid over the subbasin's cells
 * (GridAverageCapacity). A run asks for the capacity once (getStorageCapacity); parameters applied
 * go to the canopy the method belongs to (its model) and to the method's children.
 */
public abstract class CapacityMethod
{
	private final InterceptionDiscretization discretization;
	private CapacityModel model;
	private final List<CapacityChild> children = new ArrayList<>();

	protected CapacityMethod( InterceptionDiscretization discretization )
	{
		this.discretization = discretization;
	}

	/**
	 * The capacity method of the subbasin's canopy: the mean of the canopy's capacity grid over the
	 * subbasin's cells when the canopy names one, otherwise its storage capacity.
	 */
	public static CapacityMethod of( Subbasin2 subbasin, CanopyParameters canopy )
	{
		InterceptionDiscretization discretization = new InterceptionDiscretization( canopy.getCanopyType(),
			subbasin.getUnitSystem() );
		String grid = canopy.getText( CapacityModel.CAPACITY_GRID );
		CapacityMethod method;
		if ( grid.isEmpty() )
		{
			method = new CanopyFixedCapacity( discretization, canopy );
		}
		else
		{
			GridAverageCapacity average = new GridAverageCapacity();
			average.setGridReference( grid );
			method = average;
		}
		method.model = new CapacityModel( subbasin, canopy );
		return method;
	}

	public abstract InterceptionCapacityType getType();

	/** Computes the capacity from the method's parameters or grid. */
	protected abstract void computeCapacity();

	/** The capacity computeCapacity found (MM or IN). */
	protected abstract double getCapacity();

	/** The capacity computed now from the method's parameters or grid (MM or IN). */
	public double getStorageCapacity()
	{
		reset();
		return getCapacity();
	}

	/** Computes the capacity again. */
	public void reset()
	{
		computeCapacity();
	}

	public InterceptionDiscretization getDiscretization()
	{
		return discretization;
	}

	/** The canopy the method belongs to. */
	protected CapacityModel getModel()
	{
		return model;
	}

	/** The holders of the capacity that hear of its parameters. */
	protected List<CapacityChild> getChildren()
	{
		return children;
	}

	public void addChild( CapacityChild child )
	{
		children.add( child );
	}

	/** Selects the current value of the method's parameter; a method without one has none. */
	public void setIndex( int index )
	{
	}

	/** The number of errors in the method's parameters. */
	public int validate()
	{
		return 0;
	}

	/** Takes the parameters of another method of the same kind. */
	public void assign( CapacityMethod previous )
	{
	}

	/** Hands an applied parameter on to the model and the children. */
	protected void applyParameter( NumericMethodParameter parameter )
	{
		model.updateParameter( parameter );
	}

	/** Takes the method's parameters from the records of a canopy block. */
	public void readParameters( List records )
	{
	}

	/** Writes the method as a canopy block line. */
	public void write( PrintWriter out )
	{
		out.println( "     Interception Capacity Method: " + getType() );
	}

	/** The index of the parameter when the name is its type's name (ignoring case and blanks); -1 otherwise. */
	protected int indexOfName( NumericMethodParameter parameter, String name )
	{
		Object type = parameter.getType();
		String typeName = type instanceof InterceptionParameter p ? p.getNoBlanksName() : String.valueOf( type );
		return name != null && typeName.equalsIgnoreCase( name.replace( " ", "" ) ) ? parameter.getIndex() : -1;
	}

	/** The index of the parameter when it holds the value; -1 otherwise. */
	protected int indexOfValue( NumericMethodParameter parameter, HecDouble value )
	{
		return value != null && parameter.getValue().toHecDouble().equals( value ) ? parameter.getIndex() : -1;
	}

	protected void reportError( int code, Object[] objects, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, objects, level, destination );
	}
}
