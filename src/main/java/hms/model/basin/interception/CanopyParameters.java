package hms.model.basin.interception;

import hms.model.basin.ParameterBlock;
import hms.model.basin.canopy.CanopyInitial;
import hms.model.basin.canopy.CanopyInitialObserver;
import hms.model.basin.canopy.CanopyStore;
import hms.model.basin.canopy.CanopyStoreObserver;
import hms.model.basin.storage.StorageComponent;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The canopy component a subbasin makes for its chosen canopy method (setCanopyMethod): the
 * method's parameters as the subbasin's block of the basin file gives them. Its crop coefficient
 * gage and grid observers are told each new gage and grid name set.
 */
public class CanopyParameters implements InterceptionComponent, StorageComponent, CanopyInitial, CanopyStore
{
	public static final String INITIAL_STORAGE = "Initial Canopy Storage Percent";
	public static final String STORAGE_CAPACITY = "Canopy Storage Capacity";
	public static final String CROP_COEFFICIENT = "Crop Coefficient";
	public static final String CROP_GRID = "Crop Coefficient Grid";
	/** The crop coefficient gage the canopy editor's gage column names. */
	public static final String CROP_GAGE = "Crop Coefficient Gage";

	private final GriddingMode method;
	private final ParameterBlock block = new ParameterBlock( INITIAL_STORAGE, STORAGE_CAPACITY, CROP_COEFFICIENT,
		"Canopy Capacity Grid", "Crop Coefficient Grid", "Evapotranspiration", "Uptake Method", CROP_GAGE );
	private final List<CanopyInitialObserver> gageObservers = new CopyOnWriteArrayList<>();
	private final List<CanopyStoreObserver> gridObservers = new CopyOnWriteArrayList<>();

	public CanopyParameters( GriddingMode method )
	{
		this.method = method;
	}

	public GriddingMode getCanopyType()
	{
		return method;
	}

	/** The canopy method, as a subbasin's storage handler asks for it. */
	@Override
	public GriddingMode getMethodType()
	{
		return method;
	}

	@Override
	public void read( List records )
	{
		block.read( records );
	}

	/** Writes the parameters that have a value, as the subbasin's block of a basin file gives them. */
	public void write( PrintWriter writer )
	{
		block.write( writer );
	}

	/** The method's parameters as the basin file names them. */
	public ParameterBlock getParameters()
	{
		return block;
	}

	/** The names of the method's parameters, in the order of its block of a basin file (its editor's rows). */
	public String[] getNames()
	{
		return block.getNames();
	}

	public double getValue( String name, double fallback )
	{
		return block.getValue( name, fallback );
	}

	/** The parameter's text as the basin file gave it or it was last set; empty when there is none. */
	public String getText( String name )
	{
		String text = block.getText( name );
		return text == null ? "" : text;
	}

	public void setText( String name, String text )
	{
		String before = getText( name );
		block.setText( name, text );
		String after = getText( name );
		if ( after.equals( before ) )
			return;
		if ( CROP_GAGE.equals( name ) )
			gageObservers.forEach( o -> o.onValueChanged( after ) );
		else if ( CROP_GRID.equals( name ) )
			gridObservers.forEach( o -> o.onValueChanged( after ) );
	}

	@Override
	public void addObserver( CanopyInitialObserver observer )
	{
		gageObservers.add( observer );
	}

	@Override
	public void addObserver( CanopyStoreObserver observer )
	{
		gridObservers.add( observer );
	}
}
