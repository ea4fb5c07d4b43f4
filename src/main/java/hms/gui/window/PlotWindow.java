package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The plot window on a project: its models and control specifications (see ProjectWindow). */
public class PlotWindow extends ProjectWindow
{
    public PlotWindow( Project project )
    {
	super( null, "window.plot.title", project );
    }

    public PlotWindow( Frame owner, Project project )
    {
	super( owner, "window.plot.title", project );
    }

    public PlotWindow( Dialog owner, Project project )
    {
	super( owner, "window.plot.title", project );
    }
}
