package hms.model.basin.crosssection;

/** A child of a tabular cross section that follows the names of the section's four tables. */
public interface TableListener extends Component
{
	void flowTableChanged( String name );

	void areaTableChanged( String name );

	void widthTableChanged( String name );

	void perimeterTableChanged( String name );
}
