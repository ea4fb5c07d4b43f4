package hms.model.basin;

/**
 * A reservoir's auxiliary flow: the second outflow of 003's ReservoirElement, from the reservoir
 * to a location (the element there takes it as one of its inputs, beside the reservoir's main
 * downstream link). Made from the reservoir and the target location, it sets itself as the
 * reservoir's auxiliary flow; dispose takes it off the target's inputs.
 */
public class AuxiliaryFlow implements AuxiliaryElement
{
	private final ReservoirElement source;
	private final Location target;
	private final ConnectionLink link;

	public AuxiliaryFlow( ReservoirElement source, Location target )
	{
		this.source = source;
		this.target = target;
		this.link = new ConnectionLink( source, target.getElement(), false )
		{
			@Override
			public boolean isAuxiliary()
			{
				return true;
			}
		};
		target.setTarget( true );
		source.setAuxiliaryFlow( this );
	}

	public ReservoirElement getSource()
	{
		return source;
	}

	/** The location the flow goes to. */
	public Location getTarget()
	{
		return target;
	}

	/** The link in the target element's inputs. */
	public ConnectionLink getLink()
	{
		return link;
	}

	/** The name of the element the flow goes to. */
	public String getName()
	{
		return target.getName();
	}

	/** Takes the flow off the target element's inputs. */
	public void dispose()
	{
		target.setTarget( false );
		link.dispose();
	}

	@Override
	public boolean equals( Object other )
	{
		return other == this || ( other instanceof AuxiliaryFlow && link.equals( ( (AuxiliaryFlow) other ).link ) );
	}

	@Override
	public int hashCode()
	{
		return link.hashCode();
	}
}
