/*
 * Opens a log window over ModelRegistry's log data, stores it in host.logWindow and shows it, but
 * only while the host reports an open project.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.LogWindow;
import hms.model.data.ModelRegistry;

class LogWindowShowTask implements Runnable
{
    LogWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// The window's owner depends on the passed window: a Frame or Dialog owns it; null or any
	// other Window leaves it unowned.
	if ( m_w == null )
	    m_host.logWindow = new LogWindow( ModelRegistry.getLogData() );
	else if ( m_w instanceof Frame )
	    m_host.logWindow = new hms.gui.window.LogWindow( (Frame)m_w, 
					     ModelRegistry.getLogData() );
	else if ( m_w instanceof Dialog )
	    m_host.logWindow = new hms.gui.window.LogWindow( (Dialog)m_w, 
					     ModelRegistry.getLogData() );
	else
	    m_host.logWindow = new LogWindow( ModelRegistry.getLogData() );
        
	m_host.logWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.logWindow );
    }

    final Window m_w;
    final Host m_host;
}
