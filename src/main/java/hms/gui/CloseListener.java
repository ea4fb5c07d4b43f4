package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The forecast editor's Close button: closes the editor, asking first about unsaved edits. */
class CloseListener implements ActionListener
{
    final ForecastEditorBuilder builder;

    CloseListener( ForecastEditorBuilder builder )
    {
	this.builder = builder;
    }

    @Override
    public void actionPerformed( ActionEvent event )
    {
	builder.owner.closeWindow( true );
    }
}
