/*
 * Shows the level and formatted text of each record the given logger publishes after the window is
 * built, one row per record. The anonymous handler builds each row on the publishing thread, then
 * posts it to the event dispatch thread, where it is appended and the table refreshed. getRows
 * hands the table a copy of that list. The handler is attached in the constructor and detached in
 * dispose.
 */
package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.SwingUtilities;

/**
 * The log window: the program's messages (those ErrorProcessor reports to its logger) posted while
 * the window is open, level and text a row. It stops listening when disposed.
 */
public class LogWindow extends DataWindow
{
    private final Logger log;
    /**
     * Appended to only inside tasks run on the event dispatch thread, one row per published
     * record, and never trimmed.
     */
    private final List<Object[]> messages = new ArrayList<>();
    private final Handler handler = new Handler()
    {
	@Override
	public void publish( LogRecord record )
	{
	    Object[] row = { record.getLevel().getLocalizedName(), new SimpleFormatter().formatMessage( record ) };
	    SwingUtilities.invokeLater( () -> {
		messages.add( row );
		refresh();
	    } );
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
	}
    };

    public LogWindow( Logger log )
    {
	this( (Window)null, log );
    }

    public LogWindow( Frame owner, Logger log )
    {
	this( (Window)owner, log );
    }

    public LogWindow( Dialog owner, Logger log )
    {
	this( (Window)owner, log );
    }

    private LogWindow( Window owner, Logger log )
    {
	super( owner, "window.log.title" );
	this.log = log;
	build();
	// Attached after build, so every posted row finds a built table to refresh.
	log.addHandler( handler );
    }

    @Override
    public void dispose()
    {
	log.removeHandler( handler );
	super.dispose();
    }

    @Override
    protected String[] getColumnKeys()
    {
	return new String[] { "window.column.level", "window.column.message" };
    }

    @Override
    protected List<Object[]> getRows()
    {
	return new ArrayList<>( messages );
    }
}
