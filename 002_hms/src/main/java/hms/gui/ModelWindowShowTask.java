/*
 * Creates a model window from ModelRegistry's default data, saves it in host.modelWindow and shows
 * it; with no project open, nothing is created and the field keeps its old value.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.ModelWindow;
import hms.model.data.ModelRegistry;

class ModelWindowShowTask implements Runnable
{
    ModelWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// Each branch builds a new window, so running the task twice leaves the first window
	// unreferenced by the host. Only Frame and Dialog parents become owners.
	if ( m_w == null )
	    m_host.modelWindow = new ModelWindow( ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Frame )
	    m_host.modelWindow = new hms.gui.window.ModelWindow( (Frame)m_w, 
					     ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Dialog )
	    m_host.modelWindow = new hms.gui.window.ModelWindow( (Dialog)m_w, 
					     ModelRegistry.getDefaultData() );
	else
	    m_host.modelWindow = new ModelWindow( ModelRegistry.getDefaultData() );
        
	m_host.modelWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.modelWindow );
    }

    final Window m_w;
    final Host m_host;
}
