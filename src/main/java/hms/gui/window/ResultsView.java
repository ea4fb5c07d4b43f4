package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The results view on a project: its models and control specifications (see ProjectWindow). */
public class ResultsView extends ProjectWindow
{
    public ResultsView( Project project )
    {
	super( null, "window.resultsview.title", project );
    }

    public ResultsView( Frame owner, Project project )
    {
	super( owner, "window.resultsview.title", project );
    }

    public ResultsView( Dialog owner, Project project )
    {
	super( owner, "window.resultsview.title", project );
    }
}
