/*
 * Lists a basin model's elements as name, element type and the name of the element each drains to.
 * The basin's name is appended to the window title. Each getRows call takes the basin from the
 * model and releases it in a finally block, so the release happens even when reading an element
 * throws.
 */
package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;

/**
 * The profile window: the elements of a basin model in the basin's order, each with its type and
 * the element it drains to.
 */
public class ProfileWindow extends DataWindow
{
    private final BasinModel basin;

    public ProfileWindow( BasinModel basin )
    {
	this( (Window)null, basin );
    }

    public ProfileWindow( Frame owner, BasinModel basin )
    {
	this( (Window)owner, basin );
    }

    public ProfileWindow( Dialog owner, BasinModel basin )
    {
	this( (Window)owner, basin );
    }

    private ProfileWindow( Window owner, BasinModel basin )
    {
	super( owner, "window.profile.title" );
	this.basin = basin;
	setTitle( getTitle() + " - " + basin.getName() );
	build();
    }

    @Override
    protected String[] getColumnKeys()
    {
	return new String[] { "window.column.name", "window.column.kind", "window.column.downstream" };
    }

    @Override
    protected List<Object[]> getRows()
    {
	List<Object[]> rows = new ArrayList<>();
	Basin model = basin.getModel();
	try
	{
	    for ( BasinElement4 element : model.getElements() )
	    {
		BasinElement4 down = element.getDownstreamBasinElement();
		// An element with no downstream element gets an empty string, not null, in the third
		// column.
		rows.add( new Object[] { element.getName(), element.getElementType(),
					 down == null ? "" : down.getName() } );
	    }
	}
	finally
	{
	    basin.release();
	}
	return rows;
    }
}
