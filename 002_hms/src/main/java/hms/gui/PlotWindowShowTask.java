/*
 * Shows a new plot window over ModelRegistry's default data when the host has an open project,
 * storing it in host.plotWindow before it is made visible and passed to WindowUtilities.toFront.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.PlotWindow;
import hms.model.data.ModelRegistry;

class PlotWindowShowTask implements Runnable
{
    PlotWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// A null parent and any Window that is neither a Frame nor a Dialog share the same ownerless
	// constructor.
	if ( m_w == null )
	    m_host.plotWindow = new PlotWindow( ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Frame )
	    m_host.plotWindow = new hms.gui.window.PlotWindow( (Frame)m_w, 
					     ModelRegistry.getDefaultData() );
	else if ( m_w instanceof Dialog )
	    m_host.plotWindow = new hms.gui.window.PlotWindow( (Dialog)m_w, 
					     ModelRegistry.getDefaultData() );
	else
	    m_host.plotWindow = new PlotWindow( ModelRegistry.getDefaultData() );
        
	m_host.plotWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.plotWindow );
    }

    final Window m_w;
    final Host m_host;
}
