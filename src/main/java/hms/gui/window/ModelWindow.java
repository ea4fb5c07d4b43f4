package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The model window on a project: its models and control specifications (see ProjectWindow). */
public class ModelWindow extends ProjectWindow
{
    public ModelWindow( Project project )
    {
	super( null, "window.model.title", project );
    }

    public ModelWindow( Frame owner, Project project )
    {
	super( owner, "window.model.title", project );
    }

    public ModelWindow( Dialog owner, Project project )
    {
	super( owner, "window.model.title", project );
    }
}
