package hms.gui;

import java.awt.Window;

import hms.model.Project;
import hms.model.ProjectManager;

/**
 * Holds the side windows that the show tasks (ChartWindowShowTask, LogWindowShowTask, ...) open:
 * each task stores the window it made in its field here, replacing an earlier one. The windows
 * that show project data need an open project, which the host reads from its project manager.
 * When the project changes (ProjectWatcher) the host refreshes the windows still open.
 */
public class Host
{
    private final ProjectManager manager;

    hms.gui.graph.BasinMapWindow basinMapWindow;
    hms.gui.window.ChartWindow chartWindow;
    hms.gui.window.ConfigWindow configWindow;
    hms.gui.window.ExportWindow exportWindow;
    hms.gui.window.LogWindow logWindow;
    hms.gui.window.ModelWindow modelWindow;
    hms.gui.window.PlotWindow plotWindow;
    hms.gui.window.ProfileWindow profileWindow;
    hms.gui.window.ReportWindow reportWindow;
    hms.gui.window.ResultWindow resultWindow;
    hms.gui.window.ResultsView resultsView;
    hms.gui.window.SummaryWindow summaryWindow;
    hms.gui.window.TableWindow tableWindow;

    public Host( ProjectManager manager )
    {
	this.manager = manager;
    }

    public boolean isProjectOpen()
    {
	return manager.project() != null;
    }

    /** The open project; null when none is open. */
    public Project getActiveProject()
    {
	return manager.project();
    }

    /**
     * After a project change: a window that shows another project than the open one, or any
     * project window once none is open, is closed; the others reload what they show.
     */
    public void refresh()
    {
	Project active = getActiveProject();
	Window[] windows = { basinMapWindow, chartWindow, configWindow, exportWindow, logWindow,
			     modelWindow, plotWindow, profileWindow, reportWindow, resultWindow,
			     resultsView, summaryWindow, tableWindow };
	for ( Window w : windows )
	{
	    if ( w == null || !w.isDisplayable() )
		continue;
	    if ( w instanceof hms.gui.window.ProjectWindow pw && pw.getProject() != active )
		w.dispose();
	    else if ( w instanceof hms.gui.window.DataWindow dw )
		dw.refresh();
	}
    }
}
