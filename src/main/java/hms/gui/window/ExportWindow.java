package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The export window on a project: its models and control specifications (see ProjectWindow). */
public class ExportWindow extends ProjectWindow
{
    public ExportWindow( Project project )
    {
	super( null, "window.export.title", project );
    }

    public ExportWindow( Frame owner, Project project )
    {
	super( owner, "window.export.title", project );
    }

    public ExportWindow( Dialog owner, Project project )
    {
	super( owner, "window.export.title", project );
    }
}
