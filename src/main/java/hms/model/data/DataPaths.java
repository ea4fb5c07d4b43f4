package hms.model.data;

/**
 * Where the open project keeps its files: the working directory that file choosers start in, the
 * data directory (one folder per basin under it, named from the basin), and the name of the file
 * in a basin's folder that holds its subbasin and reach characteristics. The directories are the
 * ones DataComparators is told of as a project opens.
 */
public final class DataPaths {

	/**
	 * The characteristics of a basin's subbasins and reaches, in its folder of the data directory:
	 * the basin's features database, where they are saved.
	 */
	private static final String CHARACTERISTICS_FILE = DataComparators.vectorFileName();

	private DataPaths() {
	}

	/** The open project's directory; the user's current directory when no project is open. */
	public static String getWorkingDirectory() {
		String dir = DataComparators.getProjectDirectory();
		return dir != null ? dir : System.getProperty("user.dir");
	}

	public static String getDataDirectory() {
		return DataComparators.getDataDirectory();
	}

	public static String getCharacteristicsFileName() {
		return CHARACTERISTICS_FILE;
	}
}
