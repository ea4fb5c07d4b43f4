package hms.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Keeps the forecast editor in step with the project: when the project closes, the editor closes
 * without saving (its forecast belongs to the closed project). close stops listening.
 */
class StatesTab extends ProjectObserver
{
    private final Component owner;
    private final ForecastEditorDialog editor;

    StatesTab( Component owner, ForecastEditorDialog editor, ProjectManager manager )
    {
	super( manager );
	this.owner = owner;
	this.editor = editor;
    }

    @Override
    public void onProjectClosed( Project project )
    {
	SwingUtilities.invokeLater( () -> {
	    if ( owner.isDisplayable() )
		editor.closeWindow( false );
	} );
    }

    void close()
    {
	detach();
    }
}
