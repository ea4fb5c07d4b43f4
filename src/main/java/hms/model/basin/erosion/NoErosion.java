package hms.model.basin.erosion;

import hms.model.basin.SubbasinElement;

import java.util.List;

/**
 * The erosion model of a subbasin whose erosion method has no model here ("None", or lumped or
 * 2-D RHEM, which this compute does not offer): what the sediment editor edits until a method with
 * parameters is chosen (the gradation curve). It washes nothing off.
 */
public class NoErosion extends BasinElement
{
	private ErosionMethod method;

	public NoErosion( SubbasinElement sub, ErosionMethod method )
	{
		super( sub );
		this.method = method;
	}

	@Override
	public ErosionMethod getType()
	{
		return method;
	}

	/** The subbasin chose another method without a model. */
	public void setType( ErosionMethod method )
	{
		this.method = method;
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
