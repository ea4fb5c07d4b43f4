package hms.gui;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import hms.Messages;
import hms.gui.graph.BasinMapWindow;
import hms.gui.window.ChartWindow;
import hms.gui.window.ConfigWindow;
import hms.gui.window.DataWindow;
import hms.gui.window.ExportWindow;
import hms.gui.window.LogWindow;
import hms.gui.window.ModelWindow;
import hms.gui.window.PlotWindow;
import hms.gui.window.ProfileWindow;
import hms.gui.window.ReportWindow;
import hms.gui.window.ResultWindow;
import hms.gui.window.SummaryWindow;
import hms.gui.window.TableWindow;
import hms.model.data.ModelRegistry;

import hms.model.Project;
import hms.model.ProjectManager;

/**
 * Holds the side windows that the show tasks (ChartWindowShowTask, LogWindowShowTask, ...) open:
 * each task stores the window it made in its field here, replacing an earlier one. The windows
 * that show project data need an open project, which the host reads from its project manager.
 * When the project changes (ProjectWatcher) the host refreshes the windows still open. The main
 * window's View > Windows menu runs the tasks.
 */
public class Host
{
    private final ProjectManager manager;
    /** The project open at the last refresh. */
    private Project shown;

    BasinMapWindow basinMapWindow;
    ChartWindow chartWindow;
    ConfigWindow configWindow;
    ExportWindow exportWindow;
    LogWindow logWindow;
    ModelWindow modelWindow;
    PlotWindow plotWindow;
    ProfileWindow profileWindow;
    ReportWindow reportWindow;
    ResultWindow resultWindow;
    hms.gui.window.ResultsView resultsView;
    SummaryWindow summaryWindow;
    TableWindow tableWindow;

    public Host( ProjectManager manager )
    {
	this.manager = manager;
	this.shown = manager.project();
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
     * After a project change: once another project (or none) is open, every window on project data
     * is closed, the config and log windows stay; the windows still open reload what they show.
     */
    public void refresh()
    {
	Project active = getActiveProject();
	boolean switched = active != shown;
	shown = active;
	Window[] windows = { basinMapWindow, chartWindow, configWindow, exportWindow, logWindow,
			     modelWindow, plotWindow, profileWindow, reportWindow, resultWindow,
			     resultsView, summaryWindow, tableWindow };
	for ( Window w : windows )
	{
	    if ( w == null || !w.isDisplayable() )
		continue;
	    if ( switched && w != configWindow && w != logWindow )
		w.dispose();
	    else if ( w instanceof DataWindow dw )
		dw.refresh();
	}
    }

    /**
     * The View > Windows menu: one item a show task, run on the event thread with the main window
     * as owner; the basin map and the profile show the basin selected in the main window (none
     * while no basin is selected). It also starts the ProjectWatcher that keeps the open windows
     * in step with the project.
     */
    public JMenu createWindowsMenu( Window owner )
    {
	new ProjectWatcher( this, manager );
	JMenu menu = new JMenu( Messages.getString( "VM_Windows_L" ) );
	add( menu, "window.basinmap.title", () -> new BasinMapShowTask( this, ModelRegistry.getBasin(), owner ).run() );
	add( menu, "window.chart.title", new ChartWindowShowTask( this, owner ) );
	add( menu, "window.config.title", new ConfigWindowShowTask( this, owner ) );
	add( menu, "window.export.title", new ExportWindowShowTask( this, owner ) );
	add( menu, "window.log.title", new LogWindowShowTask( this, owner ) );
	add( menu, "window.model.title", new ModelWindowShowTask( this, owner ) );
	add( menu, "window.plot.title", new PlotWindowShowTask( this, owner ) );
	Runnable profile = new ProfileWindowShowTask( this, owner );
	add( menu, "window.profile.title", () -> {
	    if ( ModelRegistry.getProfileData() != null )
		profile.run();
	} );
	add( menu, "window.report.title", new ReportWindowShowTask( this, owner ) );
	add( menu, "window.result.title", new ResultWindowShowTask( this, owner ) );
	add( menu, "window.resultsview.title", new ResultsViewShowTask( this, owner ) );
	add( menu, "window.summary.title", new SummaryWindowShowTask( this, owner ) );
	add( menu, "window.table.title", new TableWindowShowTask( this, owner ) );
	return menu;
    }

    private static void add( JMenu menu, String key, Runnable task )
    {
	JMenuItem item = new JMenuItem( Messages.getString( key ) );
	item.addActionListener( e -> SwingUtilities.invokeLater( task ) );
	menu.add( item );
    }
}
