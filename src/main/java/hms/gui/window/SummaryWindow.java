/*
 * Replaces ProjectWindow's list of names with three rows: basin models, meteorologic models and
 * control specifications, each with its count. The counts are read from the project on each
 * getRows call, so a refresh shows the current sizes.
 */
package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import hms.model.Project;

/**
 * The summary window on a project: how many basin models, meteorologic models and control
 * specifications it has.
 */
public class SummaryWindow extends ProjectWindow
{
    public SummaryWindow( Project project )
    {
	super( null, "window.summary.title", project );
    }

    public SummaryWindow( Frame owner, Project project )
    {
	super( owner, "window.summary.title", project );
    }

    public SummaryWindow( Dialog owner, Project project )
    {
	super( owner, "window.summary.title", project );
    }

    @Override
    protected String[] getColumnKeys()
    {
	return new String[] { "window.column.kind", "window.column.count" };
    }

    @Override
    protected List<Object[]> getRows()
    {
	Project project = getProject();
	List<Object[]> rows = new ArrayList<>();
	// The row order is fixed, and a kind with no entries still gets a row, with count 0.
	rows.add( new Object[] { KIND_BASIN, project.getBasinProxyList().size() } );
	rows.add( new Object[] { KIND_MET, project.getMetNameList().size() } );
	rows.add( new Object[] { KIND_CONTROL, project.controlList().size() } );
	return rows;
    }
}
