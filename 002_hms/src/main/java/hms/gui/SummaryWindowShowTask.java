/*
 * Creates a summary window for the host's active project, stores it in host.summaryWindow, makes
 * it visible and passes it to WindowUtilities.toFront; nothing happens when no project is open.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

class SummaryWindowShowTask implements Runnable
{
    SummaryWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// The getActiveProject call comes after the open-project check, and a Frame or Dialog parent,
	// when given, becomes the owner.
	if ( m_w == null )
	    m_host.summaryWindow = new hms.gui.window.SummaryWindow( m_host.getActiveProject() );
	else if ( m_w instanceof Frame )
	    m_host.summaryWindow = new hms.gui.window.SummaryWindow( (Frame)m_w,  m_host.getActiveProject() );
	else if ( m_w instanceof Dialog )
	    m_host.summaryWindow = new hms.gui.window.SummaryWindow( (Dialog)m_w,  m_host.getActiveProject() );
	else
	    m_host.summaryWindow = new hms.gui.window.SummaryWindow( m_host.getActiveProject() );
        
	m_host.summaryWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.summaryWindow );
    }

    final Window m_w;
    final Host m_host;
}
