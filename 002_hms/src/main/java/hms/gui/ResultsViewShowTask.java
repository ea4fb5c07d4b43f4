/*
 * Builds a results view for the host's active project, stores it in host.resultsView and shows it.
 * Unlike the registry-backed windows, it is handed the project itself, so the open-project check
 * guards that call.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

class ResultsViewShowTask implements Runnable
{
    ResultsViewShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// Only Frame and Dialog parents become owners; null or other Window types use the ownerless
	// constructor.
	if ( m_w == null )
	    m_host.resultsView = new hms.gui.window.ResultsView( m_host.getActiveProject() );
	else if ( m_w instanceof Frame )
	    m_host.resultsView = new hms.gui.window.ResultsView( (Frame)m_w, 
					     m_host.getActiveProject() );
	else if ( m_w instanceof Dialog )
	    m_host.resultsView = new hms.gui.window.ResultsView( (Dialog)m_w, 
					     m_host.getActiveProject() );
	else
	    m_host.resultsView = new hms.gui.window.ResultsView( m_host.getActiveProject() );
        
	m_host.resultsView.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.resultsView );
    }

    final Window m_w;
    final Host m_host;
}
