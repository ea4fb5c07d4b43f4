/*
 * Creates a configuration window from ModelRegistry's config data, puts it in host.configWindow,
 * makes it visible and passes it to WindowUtilities.toFront. The open-project check gates the
 * whole run even though the data comes from the registry, not from the project.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.ConfigWindow;
import hms.model.data.ModelRegistry;

class ConfigWindowShowTask implements Runnable
{
    ConfigWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// The owner follows the passed window's type: Frame, Dialog, or no owner for null and any
	// other Window.
	if ( m_w == null )
	    m_host.configWindow = new ConfigWindow( ModelRegistry.getConfigData() );
	else if ( m_w instanceof Frame )
	    m_host.configWindow = new hms.gui.window.ConfigWindow( (Frame)m_w, 
					     ModelRegistry.getConfigData() );
	else if ( m_w instanceof Dialog )
	    m_host.configWindow = new hms.gui.window.ConfigWindow( (Dialog)m_w, 
					     ModelRegistry.getConfigData() );
	else
	    m_host.configWindow = new ConfigWindow( ModelRegistry.getConfigData() );
        
	m_host.configWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.configWindow );
    }

    final Window m_w;
    final Host m_host;
}
