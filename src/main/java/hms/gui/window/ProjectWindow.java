package hms.gui.window;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.ControlEntry;

/**
 * A side window on one project: it lists the project's basin models, meteorologic models and
 * control specifications (kind and name), read again on refresh. The host closes it when another
 * project is opened.
 */
public class ProjectWindow extends DataWindow
{
    private final Project project;

    protected ProjectWindow( Window owner, String titleKey, Project project )
    {
	super( owner, titleKey );
	this.project = project;
	setTitle( getTitle() + " - " + project.getName() );
	build();
    }

    public Project getProject()
    {
	return project;
    }

    @Override
    protected String[] getColumnKeys()
    {
	return new String[] { "window.column.kind", "window.column.name" };
    }

    @Override
    protected List<Object[]> getRows()
    {
	List<Object[]> rows = new ArrayList<>();
	for ( BasinModel basin : project.getBasinProxyList() )
	    rows.add( new Object[] { KIND_BASIN, basin.getName() } );
	for ( String met : project.getMetNameList() )
	    rows.add( new Object[] { KIND_MET, met } );
	for ( ControlEntry control : project.controlList() )
	    rows.add( new Object[] { KIND_CONTROL, control.getName() } );
	return rows;
    }

    static final String KIND_BASIN = Messages.getString( "window.kind.basin" );
    static final String KIND_MET = Messages.getString( "window.kind.met" );
    static final String KIND_CONTROL = Messages.getString( "window.kind.control" );
}
