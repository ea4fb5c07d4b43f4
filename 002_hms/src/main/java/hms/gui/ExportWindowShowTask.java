/*
 * Builds an export window over ModelRegistry's default data when a project is open, then shows it.
 * Each run makes a new window and overwrites host.exportWindow, so the host keeps only the most
 * recent one.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.ExportWindow;
import hms.model.data.ModelRegistry;

class ExportWindowShowTask implements Runnable
{
    ExportWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// For example, a JDialog parent takes the Dialog branch, while a JWindow parent is neither
	// Frame nor Dialog and ends in the ownerless else.
	if ( m_w == null )
	    m_host.exportWindow = new ExportWindow( ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Frame )
	    m_host.exportWindow = new hms.gui.window.ExportWindow( (Frame)m_w, 
					     ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Dialog )
	    m_host.exportWindow = new hms.gui.window.ExportWindow( (Dialog)m_w, 
					     ModelRegistry.getDefaultData() );
	else
	    m_host.exportWindow = new ExportWindow( ModelRegistry.getDefaultData() );
        
	m_host.exportWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.exportWindow );
    }

    final Window m_w;
    final Host m_host;
}
