/*
 * Decides whether animation tiles for the active run's basin model must be built, and builds them
 * off the calling thread. requestTiles reuses an existing tile file when its stored variable count
 * matches a fresh BasinTileBuilder. Otherwise it asks the user, then starts a background build,
 * and the consumer learns whether tiles were produced.
 */
package hms.map.animation.tiles;

import hms.Hms;
import hms.gui.dialogs.ProgressDialog;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;

import java.nio.file.Paths;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

public class TileProcessor {
    private Basin basin;
    private String tilePath;

    public TileProcessor(Basin basin, String tilePath) {
        this.basin = basin;
        this.tilePath = tilePath;
    }

    /**
     * Writes tiles through CellMapping only if some renderer exists; the returned flag tells the
     * consumer whether tiles were made.
     */
    private boolean buildTiles() {
        ProgressDialog progress = new ProgressDialog(Hms.hmsFrame(), "Processing animation tiles",
                "Processing tiles for animation. This may take a few minutes, depending on the size of the basin");
        progress.open();
        BasinTileBuilder builder = new BasinTileBuilder(basin);
        if (builder.hasRenderers()) {
            CellMapping map = new CellMapping(tilePath);
            map.build(builder, builder.getExtent());
            map.save();
        }

        progress.close();
        return builder.hasRenderers();
    }

    /**
     * Deletes the active run's tile file, ignoring the boolean that File.delete returns.
     */
    public static void deleteTiles() {
        Paths.get(CellMapping.pathOf(ModelRegistry.getActiveRun().getBasinModel())).toFile().delete();
    }

    public static void requestTiles(Consumer<Boolean> consumer) {
        // With no active run, or when the user cancels below, the consumer is never called.
        if (ModelRegistry.getActiveRun() == null) {
            return;
        }

        Basin basin = ModelRegistry.getActiveRun().getBasinModel();
        String tilePath = CellMapping.pathOf(basin);
        // Existing tiles are reused when they were built for the same number of variables
        if (Paths.get(tilePath).toFile().exists()) {
            int variableCount = CellMapping.storedCount(tilePath);
            if (variableCount == new BasinTileBuilder(basin).count()) {
                consumer.accept(true);
                return;
            }
        }

        int result = JOptionPane.showConfirmDialog(Hms.hmsFrame(),
                "Animation tiles are required to use the animation tool.\nGenerating tiles may take a few minutes, but will\nonly need to be performed once for a Basin Model.\n\nDo you want to process animation tiles?",
                "Process Animation Tiles", JOptionPane.OK_CANCEL_OPTION);
        if (result != JOptionPane.OK_OPTION) {
            return;
        }

        TileProcessor processor = new TileProcessor(basin, tilePath);
        // The consumer then runs on this new thread, not on the caller's.
        Thread tileThread = new Thread(() ->
                consumer.accept(processor.buildTiles()),
                "Tile Processor");
        tileThread.start();
    }
}
