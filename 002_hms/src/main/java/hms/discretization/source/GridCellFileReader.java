/*
 * Parses a line-based text file into GridCell2 cells. A "SUBBASIN:" line opens a block, an "END:"
 * line closes it, and each "GRIDCELL:" line inside a selected block gives column, row, length and
 * area. path and subbasins come from GridSource; a null subbasins set selects every block. IO
 * errors are logged, and the cells read so far are returned.
 */
package hms.discretization.source;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import hms.discretization.GridCell2;

/**
 * Reads grid cell list from a text file.
 */
public class GridCellFileReader extends GridSource {

    private static final Logger logger = Logger.getLogger(GridCellFileReader.class.getName());

    GridCellFileReader(GridSourceBuilder builder) {
        super(builder);
    }

    @Override
    public List read() {
        List cells = new ArrayList();
        try (Scanner scanner = new Scanner(Paths.get(path))) {
            AtomicBoolean inSubbasin = new AtomicBoolean();
            String subbasin = null;
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Header keywords match case-insensitively but on the untrimmed line, so an
                // indented header is not recognised; GRIDCELL lines are trimmed first. The name is
                // the trimmed text between the first and second colon.
                if (line.toUpperCase().startsWith("SUBBASIN:")) {
                    subbasin = line.split(":")[1].trim();
                    if (subbasins == null || subbasins.contains(subbasin)) {
                        inSubbasin.set(true);
                    }
                }
                if (line.toUpperCase().startsWith("END:")) {
                    inSubbasin.set(false);
                    subbasin = null;
                }
                String trimmedLine = line.trim();
                if (inSubbasin.get() && trimmedLine.toUpperCase().startsWith("GRIDCELL:")) {
                    // "GridCell: 12 34 1.5 0.25" splits into column 12, row 34, length 1.5 and
                    // area 0.25. Fewer than five fields or a non-numeric field throws, and neither
                    // exception is caught here.
                    String[] columns = trimmedLine.split("\\s+");
                    int x = Integer.parseInt(columns[1].trim());
                    int y = Integer.parseInt(columns[2].trim());
                    double length = Double.parseDouble(columns[3].trim());
                    double area = Double.parseDouble(columns[4].trim());
                    if (subbasin == null) {
                        throw new IllegalStateException("Subbasin must not be null.");
                    }
                    var cell = GridCell2.builder()
                        .setId(subbasin)
                        .setColumn(x)
                        .setRow(y)
                        .setArea(area)
                        .setLength(length)
                        .build();
                    cells.add(cell);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught; parse failures propagate to the caller.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return cells;
    }
}
