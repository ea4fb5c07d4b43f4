package hms.gui.explorer;

import hms.terrain.Terrain;
import hms.terrain.TerrainAdapter;
import hms.terrain.TerrainManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Listens and responds to terrain events
 */
class ExplorerEventListener extends TerrainAdapter {
    /** gui controller object */
    private ExplorerController controller;

    /**
     * Creates a new instance of this class.
     *
     * @param mgr terrain manager being listened to
     * @param controller controller object
     */
    ExplorerEventListener(TerrainManager mgr, ExplorerController controller) {
        super(mgr);
        this.controller = controller;
    }

    /** Deactivates the listener. */
    @Override
    public void close() {
        super.close();
        controller = null;
    }

    /**
     * Responds to a terrain being opened.
     *
     * @param newTerrain terrain being opened
     */
    @Override
    public void terrainOpened(Terrain newTerrain) {
        try {
            // The node task runs later on the Swing event thread; the catch covers only a null
            // terrain or a failure while queuing.
            SwingUtilities.invokeLater(new AddTerrainNodeTask(newTerrain.getName()));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a terrain being saved under a new name.
     *
     * @param terrain terrain model being saved
     * @param oldName old name of terrain
     */
    @Override
    public void terrainRenamed(Terrain terrain, String oldName) {
        try {
            // Old name first, then the terrain's current name.
            SwingUtilities.invokeLater(new RenameTerrainNodeTask(oldName, terrain.getName()));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a terrain being removed
     *
     * @param terrain terrain being removed
     */
    @Override
    public void terrainRemoved(Terrain terrain) {
        try {
            // The node is matched by the terrain's name at the time of this event.
            SwingUtilities.invokeLater(new RemoveTerrainNodeTask(terrain.getName()));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
