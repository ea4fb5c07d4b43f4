package hms.model.basin;

/**
 * What a new reach or reservoir (RoutingElement) is made from: its name, its index in the basin,
 * the basin it is placed in and its place and size on the map. The basin gives a reach its default
 * route method.
 */
public class ReachInput2
{
	public final String name;
	public final int index;
	public final Basin basin;
	public final double x;
	public final double y;
	public final double width;
	public final double height;

	public ReachInput2( String name, int index, Basin basin, double x, double y, double width, double height )
	{
		this.name = name;
		this.index = index;
		this.basin = basin;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
