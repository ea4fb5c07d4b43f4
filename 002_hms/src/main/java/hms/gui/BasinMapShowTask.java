/*
 * Builds a basin map window for the given basin, stores it in the host's basinMapWindow field,
 * makes it visible and hands it to WindowUtilities.toFront. With a null basin, run returns before
 * touching the host.
 */
package hms.gui;

import hms.model.basin.BasinModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

class BasinMapShowTask implements Runnable
{
    BasinMapShowTask( Host host, BasinModel basin, Window w )
    {
    	m_host = host;
	m_basin = basin;
        m_w = w;
    }

    public void run()
    {
	if ( m_basin == null )
	    return; // No basin, no map!
	
	// Only a Frame or Dialog becomes the owner; a null window or any other Window subclass, such
	// as a JWindow, falls through to the ownerless constructor.
	if ( m_w == null )
	    m_host.basinMapWindow = new hms.gui.graph.BasinMapWindow( m_basin );
	else if ( m_w instanceof Frame )
	    m_host.basinMapWindow = new hms.gui.graph.BasinMapWindow( (Frame)m_w, m_basin );
	else if ( m_w instanceof Dialog )
	    m_host.basinMapWindow = new hms.gui.graph.BasinMapWindow( (Dialog)m_w, m_basin );
	else
	    m_host.basinMapWindow = new hms.gui.graph.BasinMapWindow( m_basin );

	m_host.basinMapWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.basinMapWindow );
    }

    final BasinModel m_basin;
    final Window m_w;
    final Host m_host;
}
