/*
 * Scans a text file line by line and returns true at the first "SUBBASIN:" header whose trimmed
 * name equals the requested sub-basin. A missing or unreadable file is logged and gives false.
 */
package hms.discretization.source;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks if a file contains a specified sub-basin.
 */
public class SubbasinFileChecker extends SubbasinFileQuery {

    private static final Logger logger = Logger.getLogger(SubbasinFileChecker.class.getName());

    SubbasinFileChecker(SubbasinFileQueryBuilder builder) {
        super(builder);
    }

    @Override
    public boolean matches() {
        try (Scanner scanner = new Scanner(Paths.get(path))) {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.toUpperCase().startsWith("SUBBASIN:")) {
                    // Limit -1 keeps the trailing empty string, so a bare "SUBBASIN:" line yields
                    // the name "" instead of an index exception.
                    var name = line.split(":", -1)[1].trim();
                    if (subbasin.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return false;
    }
}
