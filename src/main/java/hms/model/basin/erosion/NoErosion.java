package hms.model.basin.erosion;

import hms.model.basin.SubbasinElement;

import java.util.List;

/**
 * The erosion model of a subbasin that has no erosion method ("None"): what the sediment editor
 * edits until a method is chosen (the gradation curve). It washes nothing off.
 */
public class NoErosion extends BasinElement
{
	public NoErosion( SubbasinElement sub )
	{
		super( sub );
	}

	@Override
	public ErosionMethod getType()
	{
		return ErosionMethod.NONE;
	}

	@Override
	public void setDecimals( int decimals )
	{
	}

	@Override
	public int validateList( List errors )
	{
		return 0;
	}

	@Override
	public void setDirty( boolean isDirty )
	{
	}

	@Override
	public void createHandler()
	{
		handler = new ErosionHandler( this );
	}

	/** No method: no load. */
	@Override
	public int computeErosion()
	{
		storeResults( List.of() );
		return 0;
	}
}
