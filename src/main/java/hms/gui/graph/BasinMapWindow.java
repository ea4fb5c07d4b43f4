package hms.gui.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.ElementModel;

/**
 * A map of one basin model: each element drawn at its place in the basin's schematic with its
 * name, and a line from each element to the element it drains to, the whole fitted to the window.
 * Non-modal; owned by the given frame or dialog when there is one.
 */
public class BasinMapWindow extends JDialog
{
    private final BasinModel basin;
    /** The basin's network, held while the window is open. */
    private final Basin model;
    private boolean held = true;

    public BasinMapWindow( BasinModel basin )
    {
	this( (Window)null, basin );
    }

    public BasinMapWindow( Frame owner, BasinModel basin )
    {
	this( (Window)owner, basin );
    }

    public BasinMapWindow( Dialog owner, BasinModel basin )
    {
	this( (Window)owner, basin );
    }

    private BasinMapWindow( Window owner, BasinModel basin )
    {
	super( owner, Messages.getString( "window.basinmap.title" ) + " - " + basin.getName(),
	       ModalityType.MODELESS );
	this.basin = basin;
	this.model = basin.getModel();
	setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
	MapPanel panel = new MapPanel();
	panel.setPreferredSize( new Dimension( 600, 450 ) );
	panel.setBackground( Color.WHITE );
	getContentPane().add( panel, BorderLayout.CENTER );
	pack();
	setLocationRelativeTo( owner );
    }

    public BasinModel getBasin()
    {
	return basin;
    }

    /** Lets go of the basin's network once. */
    @Override
    public void dispose()
    {
	if ( held )
	{
	    held = false;
	    basin.release();
	}
	super.dispose();
    }

    /** Draws the basin's elements and links, scaled to fit with a margin. */
    private class MapPanel extends JPanel
    {
	@Override
	protected void paintComponent( Graphics g )
	{
	    super.paintComponent( g );
	    Graphics2D g2 = (Graphics2D)g;
	    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	    List<BasinElement4> elements = model.getElements();
	    if ( elements.isEmpty() )
	        return;
	    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
	    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
	    for ( BasinElement4 element : elements )
	    {
	        ElementModel m = element.getModel();
	        minX = Math.min( minX, m.getX() );
	        maxX = Math.max( maxX, m.getX() );
	        minY = Math.min( minY, m.getY() );
	        maxY = Math.max( maxY, m.getY() );
	    }
	    int margin = 30;
	    double w = maxX - minX;
	    double h = maxY - minY;
	    double scale = Math.min( ( getWidth() - 2 * margin ) / Math.max( w, 1.0 ),
	    			 ( getHeight() - 2 * margin ) / Math.max( h, 1.0 ) );
	    // The drawing is centred in the panel (a basin in one row or column too).
	    double left = ( getWidth() - w * scale ) / 2 - minX * scale;
	    double top = ( getHeight() - h * scale ) / 2 + maxY * scale;
	    g2.setColor( Color.BLUE );
	    for ( BasinElement4 element : elements )
	    {
	        BasinElement4 down = element.getDownstreamBasinElement();
	        if ( down == null )
	    	continue;
	        g2.drawLine( px( element, left, scale ), py( element, top, scale ),
	    		 px( down, left, scale ), py( down, top, scale ) );
	    }
	    for ( BasinElement4 element : elements )
	    {
	        int x = px( element, left, scale );
	        int y = py( element, top, scale );
	        g2.setColor( Color.DARK_GRAY );
	        g2.fillOval( x - 4, y - 4, 8, 8 );
	        g2.setColor( Color.BLACK );
	        g2.drawString( element.getName(), x + 6, y - 6 );
	    }
	}

	private int px( BasinElement4 e, double left, double scale )
	{
	    return (int)Math.round( left + e.getModel().getX() * scale );
	}

	/** Map y grows northward, screen y downward. */
	private int py( BasinElement4 e, double top, double scale )
	{
	    return (int)Math.round( top - e.getModel().getY() * scale );
	}
    }
}
