package hms.model.basin.crosssection;

/** A child of an eight-point cross section that follows the name of the section's table. */
public interface DataSourceChange extends BasinComponent
{
	void onTableRenamed( String newName );
}
