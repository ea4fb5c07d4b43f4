package hms.model.basin;

/**
 * A link between two element nodes, from its source (upstream) to its destination (downstream).
 * A kind of link says how its ends follow each other when one of them moves (onEndpointChanged).
 */
public abstract class LinkBase
{
	private final ElementNode source;
	private final ElementNode destination;

	protected LinkBase( ElementNode source, ElementNode destination )
	{
		this.source = source;
		this.destination = destination;
	}

	public ElementNode getSource()
	{
		return source;
	}

	public ElementNode getDestination()
	{
		return destination;
	}

	public abstract LinkType getLinkType();

	/** One end of the link moved: the link moves the other end as its kind requires. */
	public abstract void onEndpointChanged( ElementNode endpoint );
}
