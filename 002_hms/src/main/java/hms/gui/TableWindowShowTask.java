/*
 * Opens a table window over ModelRegistry's table data when a project is open, stores it in
 * host.tableWindow and shows it. Each run makes a new window and overwrites the host's previous
 * reference.
 */
package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import hms.gui.window.TableWindow;
import hms.model.data.ModelRegistry;

class TableWindowShowTask implements Runnable
{
    TableWindowShowTask( Host host, Window w )
    {
    	m_host = host;
        m_w = w;
    }

    public void run()
    {
	if ( !m_host.isProjectOpen() )
	    return;

	// As an example, a JDialog parent takes the Dialog branch; a null parent or a Window that is
	// neither Frame nor Dialog falls to the ownerless constructor.
	if ( m_w == null )
	    m_host.tableWindow = new TableWindow( ModelRegistry.getTableData() );
	else if ( m_w instanceof Frame )
	    m_host.tableWindow = new hms.gui.window.TableWindow( (Frame)m_w, 
					     ModelRegistry.getTableData() );
	else if ( m_w instanceof Dialog )
	    m_host.tableWindow = new hms.gui.window.TableWindow( (Dialog)m_w, 
					     ModelRegistry.getTableData() );
	else
	    m_host.tableWindow = new TableWindow( ModelRegistry.getTableData() );
        
	m_host.tableWindow.setVisible( true );
	rma.swing.WindowUtilities.toFront( m_host.tableWindow );
    }

    final Window m_w;
    final Host m_host;
}
