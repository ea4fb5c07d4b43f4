package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;

import hms.model.Project;

/** The report window on a project: its models and control specifications (see ProjectWindow). */
public class ReportWindow extends ProjectWindow
{
    public ReportWindow( Project project )
    {
	super( null, "window.report.title", project );
    }

    public ReportWindow( Frame owner, Project project )
    {
	super( owner, "window.report.title", project );
    }

    public ReportWindow( Dialog owner, Project project )
    {
	super( owner, "window.report.title", project );
    }
}
