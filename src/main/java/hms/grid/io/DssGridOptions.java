package hms.grid.io;

/**
 * Where a grid is read from: the file and, for a DSS file, the record pathname (which may hold
 * "*" to select several records, one band each).
 */
public class DssGridOptions {

    final String pathToFile;
    final String pathname;

    DssGridOptions(String pathToFile, String pathname) {
        this.pathToFile = pathToFile;
        this.pathname = pathname;
    }
}
