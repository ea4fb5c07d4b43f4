package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The chart window on a project: its models and control specifications (see ProjectWindow). */
public class ChartWindow extends ProjectWindow
{
    public ChartWindow( Project project )
    {
	super( null, "window.chart.title", project );
    }

    public ChartWindow( Frame owner, Project project )
    {
	super( owner, "window.chart.title", project );
    }

    public ChartWindow( Dialog owner, Project project )
    {
	super( owner, "window.chart.title", project );
    }
}
