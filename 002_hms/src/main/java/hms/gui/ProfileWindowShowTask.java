/*
 * Builds a profile window from ModelRegistry's profile data, records it in host.profileWindow,
 * shows it and hands it to WindowUtilities.toFront. The task returns early when no project is
 * open, leaving the host's field unchanged.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.ProfileWindow;
import hms.model.data.ModelRegistry;

class ProfileWindowShowTask implements Runnable
{
    ProfileWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// Frame and Dialog parents become the owner; null or any other Window kind yields an ownerless
	// window.
	if ( m_w == null )
	    m_host.profileWindow = new ProfileWindow( ModelRegistry.getProfileData() );
	else if ( m_w instanceof Frame )
	    m_host.profileWindow = new hms.gui.window.ProfileWindow( (Frame)m_w, 
					     ModelRegistry.getProfileData() );
	else if ( m_w instanceof Dialog )
	    m_host.profileWindow = new hms.gui.window.ProfileWindow( (Dialog)m_w, 
					     ModelRegistry.getProfileData() );
	else
	    m_host.profileWindow = new ProfileWindow( ModelRegistry.getProfileData() );
        
	m_host.profileWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.profileWindow );
    }

    final Window m_w;
    final Host m_host;
}
