package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.function.Consumer;

/** Sets a window's title on the event thread (given to SwingUtilities.invokeLater). */
class TitleUpdater implements Runnable
{
    private final Consumer<String> window;
    private final String title;

    TitleUpdater( Frame frame, String title )
    {
	this.window = frame::setTitle;
	this.title = title;
    }

    TitleUpdater( Dialog dialog, String title )
    {
	this.window = dialog::setTitle;
	this.title = title;
    }

    @Override
    public void run()
    {
	window.accept( title );
    }
}
