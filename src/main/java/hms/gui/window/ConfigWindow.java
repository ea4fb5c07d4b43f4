/*
 * Lists the program settings in a read-only DataWindow table, one row per setting. Each row pairs
 * a caption looked up through Messages with the setting's current value, and refresh reads the
 * values again. All public constructors lead into the private Window constructor.
 */
package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import hms.Messages;
import hms.model.ProgramSettings;

/** The config window: the program settings, one setting and its value a row. */
public class ConfigWindow extends DataWindow
{
    private final ProgramSettings settings;

    public ConfigWindow( ProgramSettings settings )
    {
	// The cast picks the Window constructor, because a bare null would be ambiguous between the
	// Frame and Dialog constructors.
	this( (Window)null, settings );
    }

    public ConfigWindow( Frame owner, ProgramSettings settings )
    {
	this( (Window)owner, settings );
    }

    public ConfigWindow( Dialog owner, ProgramSettings settings )
    {
	this( (Window)owner, settings );
    }

    private ConfigWindow( Window owner, ProgramSettings settings )
    {
	super( owner, "window.config.title" );
	// The settings must be set before build, because build calls refresh, and refresh calls
	// getRows, which reads them.
	this.settings = settings;
	build();
    }

    @Override
    protected String[] getColumnKeys()
    {
	return new String[] { "window.column.setting", "window.column.value" };
    }

    @Override
    protected List<Object[]> getRows()
    {
	List<Object[]> rows = new ArrayList<>();
	rows.add( row( "settings.defaultDirectory", settings.getDefaultDirectory() ) );
	rows.add( row( "settings.lastDirectory", settings.getLastDirectory() ) );
	rows.add( row( "settings.dialogManager", settings.isDialogManagerEnabled() ) );
	rows.add( row( "settings.editorDialog", settings.isEditorDialogPreferred() ) );
	rows.add( row( "settings.cutConfirmation", settings.isCutConfirmationEnabled() ) );
	rows.add( row( "settings.compute", settings.isComputeOption() ) );
	rows.add( row( "settings.gridded", settings.isGridded() ) );
	rows.add( row( "settings.decimals", settings.getDecimals() ) );
	rows.add( row( "settings.advancedMode", settings.isAdvancedMode() ) );
	return rows;
    }

    /**
     * The value stays an Object, so the table shows booleans and numbers by their own text.
     */
    private static Object[] row( String key, Object value )
    {
	return new Object[] { Messages.getString( key ), value };
    }
}
