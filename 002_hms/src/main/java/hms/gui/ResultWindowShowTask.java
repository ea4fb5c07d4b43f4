/*
 * Creates a result window from ModelRegistry's default data, assigns it to host.resultWindow, then
 * makes it visible and passes it to WindowUtilities.toFront; without an open project, run exits
 * before creating anything.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.ResultWindow;
import hms.model.data.ModelRegistry;

class ResultWindowShowTask implements Runnable
{
    ResultWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// The owner is the passed window only when it is a Frame or Dialog; otherwise the window is
	// built without one.
	if ( m_w == null )
	    m_host.resultWindow = new ResultWindow( ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Frame )
	    m_host.resultWindow = new hms.gui.window.ResultWindow( (Frame)m_w, 
					     ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Dialog )
	    m_host.resultWindow = new hms.gui.window.ResultWindow( (Dialog)m_w, 
					     ModelRegistry.getDefaultData() );
	else
	    m_host.resultWindow = new ResultWindow( ModelRegistry.getDefaultData() );
	    
	m_host.resultWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.resultWindow );
    }

    final Window m_w;
    final Host m_host;
}
