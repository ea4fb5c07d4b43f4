/*
 * Opens a report window over ModelRegistry's default data if a project is open, keeps it in
 * host.reportWindow and shows it. A fresh window is built on every run, replacing whatever
 * reference the host held before.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.ReportWindow;
import hms.model.data.ModelRegistry;

class ReportWindowShowTask implements Runnable
{
    ReportWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// For instance, a JFrame parent takes the Frame branch; a null parent or a plain Window gets
	// no owner.
	if ( m_w == null )
	    m_host.reportWindow = new ReportWindow( ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Frame )
	    m_host.reportWindow = new hms.gui.window.ReportWindow( (Frame)m_w, 
					     ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Dialog )
	    m_host.reportWindow = new hms.gui.window.ReportWindow( (Dialog)m_w, 
					     ModelRegistry.getDefaultData() );
	else
	    m_host.reportWindow = new ReportWindow( ModelRegistry.getDefaultData() );
        
	m_host.reportWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.reportWindow );
    }

    final Window m_w;
    final Host m_host;
}
