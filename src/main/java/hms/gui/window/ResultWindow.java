package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The result window on a project: its models and control specifications (see ProjectWindow). */
public class ResultWindow extends ProjectWindow
{
    public ResultWindow( Project project )
    {
	super( null, "window.result.title", project );
    }

    public ResultWindow( Frame owner, Project project )
    {
	super( owner, "window.result.title", project );
    }

    public ResultWindow( Dialog owner, Project project )
    {
	super( owner, "window.result.title", project );
    }
}
