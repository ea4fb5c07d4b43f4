/*
 * Rewrites a text grid-cell file so it holds the given cells grouped by subbasin name. The
 * existing lines are read first, and the blocks of the subbasins being written are dropped along
 * with blank lines. The remaining lines are written back in order, followed by one new block per
 * subbasin. A read or write failure is logged at SEVERE, not thrown.
 */
package hms.discretization.source;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import hms.discretization.GridCell;

/**
 * Writes grid cells to a text (.mod) file in the form GridCellFileReader reads: one block per
 * subbasin, "Subbasin: name", one "GridCell: column row travelLength area" line per cell, and
 * "End:". Blocks of other subbasins already in the file are kept; those of the subbasins written
 * are replaced.
 */
public class ModGridWriter extends DiscretizationStore {

    private static final Logger LOGGER = Logger.getLogger(ModGridWriter.class.getName());

    ModGridWriter(GridWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        // LinkedHashMap keeps subbasins in the order their first cell appears in the list, and
        // blocks are written in that order; each cell joins the block named by its getId.
        Map<String, List<GridCell>> bySubbasin = new LinkedHashMap<>();
        for (Object o : cells) {
            GridCell cell = (GridCell) o;
            bySubbasin.computeIfAbsent(cell.getId(), k -> new ArrayList<>()).add(cell);
        }
        Path path = Paths.get(destination);
        List<String> kept = new ArrayList<>();
        try {
            if (Files.exists(path)) {
                // skipping turns on at a "Subbasin:" line (matched in any case) whose trimmed name
                // is one being written. It turns off only after that block's "End:" line, so the
                // old End line is dropped too.
                boolean skipping = false;
                for (String line : Files.readAllLines(path)) {
                    if (line.toUpperCase().startsWith("SUBBASIN:")) {
                        skipping = bySubbasin.containsKey(line.split(":")[1].trim());
                    }
                    if (!skipping && !line.isBlank()) {
                        kept.add(line);
                    }
                    if (line.toUpperCase().startsWith("END:")) {
                        skipping = false;
                    }
                }
            }
            // The file is truncated and written again with the kept lines first, so a replaced
            // block moves from its old place to the end of the file.
            try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(path))) {
                kept.forEach(writer::println);
                for (Map.Entry<String, List<GridCell>> entry : bySubbasin.entrySet()) {
                    writer.println("Subbasin: " + entry.getKey());
                    for (GridCell cell : entry.getValue()) {
                        // Each cell line holds column, row, the cell's getElevation value and
                        // area, separated by single spaces.
                        writer.println("     GridCell: " + cell.getColumn() + " " + cell.getRow() + " "
                                + cell.getElevation() + " " + cell.getArea());
                    }
                    writer.println("End:");
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
