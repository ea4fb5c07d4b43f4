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

    /** Draws the basin's elements and links, scaled to fit with a margin. */
    private class MapPanel extends JPanel
    {
	@Override
	protected void paintComponent( Graphics g )
	{
	    super.paintComponent( g );
	    Graphics2D g2 = (Graphics2D)g;
	    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	    Basin model = basin.getModel();
	    try
	    {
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
		double w = Math.max( maxX - minX, 1.0 );
		double h = Math.max( maxY - minY, 1.0 );
		double scale = Math.min( ( getWidth() - 2 * margin ) / w, ( getHeight() - 2 * margin ) / h );
		g2.setColor( Color.BLUE );
		for ( BasinElement4 element : elements )
		{
		    BasinElement4 down = element.getDownstreamBasinElement();
		    if ( down == null )
			continue;
		    g2.drawLine( px( element, minX, scale, margin ), py( element, maxY, scale, margin ),
				 px( down, minX, scale, margin ), py( down, maxY, scale, margin ) );
		}
		for ( BasinElement4 element : elements )
		{
		    int x = px( element, minX, scale, margin );
		    int y = py( element, maxY, scale, margin );
		    g2.setColor( Color.DARK_GRAY );
		    g2.fillOval( x - 4, y - 4, 8, 8 );
		    g2.setColor( Color.BLACK );
		    g2.drawString( element.getName(), x + 6, y - 6 );
		}
	    }
	    finally
	    {
		basin.release();
	    }
	}

	private int px( BasinElement4 e, double minX, double scale, int margin )
	{
	    return margin + (int)Math.round( ( e.getModel().getX() - minX ) * scale );
	}

	/** Map y grows northward, screen y downward. */
	private int py( BasinElement4 e, double maxY, double scale, int margin )
	{
	    return margin + (int)Math.round( ( maxY - e.getModel().getY() ) * scale );
	}
    }
}
