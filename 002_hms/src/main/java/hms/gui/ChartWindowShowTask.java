/*
 * Creates a chart window for the host's active project, puts it in host.chartWindow, shows it and
 * passes it to WindowUtilities.toFront; when no project is open, run does nothing.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

class ChartWindowShowTask implements Runnable
{
    ChartWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// A Frame or Dialog owner is used when given; null or any other Window type gets an ownerless
	// window.
	if ( m_w == null )
	    m_host.chartWindow = new hms.gui.window.ChartWindow( m_host.getActiveProject() );
	else if ( m_w instanceof Frame )
	    m_host.chartWindow = new hms.gui.window.ChartWindow( (Frame)m_w,  m_host.getActiveProject() );
	else if ( m_w instanceof Dialog )
	    m_host.chartWindow = new hms.gui.window.ChartWindow( (Dialog)m_w,  m_host.getActiveProject() );
	else
	    m_host.chartWindow = new hms.gui.window.ChartWindow( m_host.getActiveProject() );
        
	m_host.chartWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.chartWindow );
    }

    final Window m_w;
    final Host m_host;
}
