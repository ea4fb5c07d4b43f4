package hms.terrain;

import hms.VersionInfo;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The terrain data of the open project (ModelRegistry.getDataAccess), kept in the project's
 * .terrain file in the data directory: a header block naming the program version that saved it,
 * then one "Terrain Data:" block per terrain as TerrainData.writeTo writes it. Names are matched
 * with the project's collator. ModelRegistry.initializeStores builds it and disposeStores closes it;
 * deleteUnusedDataFile saves it and removes the file when no terrain is left.
 */
public class TerrainStore implements TerrainManager {
	private static final Logger LOGGER = Logger.getLogger(TerrainStore.class.getName());

	private final Map<String, TerrainData> terrains = new TreeMap<>(DataComparators.collator());
	private final String filePath;
	private String savedVersion;
	private final List<TerrainAdapter> terrainListeners = new CopyOnWriteArrayList<>();

	public TerrainStore(Project project) {
		filePath = DataTimeUtil.resolvePath(DataComparators.getDataDirectory(),
				DataTimeUtil.buildFileName(project.name(), ".terrain"));
		load();
	}

	private void load() {
		File file = new File(filePath);
		if (!file.canRead()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			List<PropertyEntry> entries = new ArrayList<>();
			while (DataTimeUtil.readEntries(reader, entries, false, false) > 0) {
				if (entries.get(0).key.equalsIgnoreCase("TerrainData")) {
					TerrainData terrain = new TerrainData(entries.get(0).value);
					entries.get(0).handled = true;
					terrain.loadFromProperties(entries);
					terrains.put(terrain.getName(), terrain);
				} else {
					for (PropertyEntry e : entries) {
						if (e.key.equalsIgnoreCase("Version")) {
							savedVersion = e.value;
						}
					}
				}
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, filePath, e);
		}
	}

	/**
	 * The version of the program that saved the file; for a project without a terrain file, the
	 * running version (nothing to migrate).
	 */
	public String savedModelVersion() {
		return savedVersion != null ? savedVersion : VersionInfo.getVersion();
	}

	public String getFilePath() {
		return filePath;
	}

	public int countTerrains() {
		return terrains.size();
	}

	/** The names of the terrains, in the collator's order. */
	public List<String> getTerrainNames() {
		return new ArrayList<>(terrains.keySet());
	}

	/** The terrain of that name, or null. */
	public TerrainData getTerrainByName(String name) {
		return name == null ? null : terrains.get(name);
	}

	public TerrainData getTerrain(String name) {
		return getTerrainByName(name);
	}

	/** A new, empty terrain of that name, added to the store. */
	public TerrainData createTerrain(String name) {
		TerrainData terrain = new TerrainData(name);
		terrains.put(name, terrain);
		terrainListeners.forEach(l -> l.terrainOpened(terrain));
		return terrain;
	}

	/** A copy of the source terrain under the new name, added to the store. */
	public TerrainData copyTerrain(TerrainData source, String name) {
		TerrainData terrain = new TerrainData(source, name);
		terrains.put(name, terrain);
		terrainListeners.forEach(l -> l.terrainOpened(terrain));
		return terrain;
	}

	/** Takes the terrain of that name out of the store and closes it. */
	public void deleteTerrain(String name) {
		TerrainData terrain = terrains.remove(name);
		if (terrain != null) {
			terrain.close();
			terrainListeners.forEach(l -> l.terrainRemoved(terrain));
		}
	}

	/**
	 * Renames the terrain and returns the name it is kept under: the new name, or the old one when
	 * there is no such terrain or the new name is taken by another.
	 */
	public String renameFile(String oldName, String newName) {
		TerrainData terrain = terrains.get(oldName);
		if (terrain == null || (terrains.containsKey(newName) && terrains.get(newName) != terrain)) {
			return oldName;
		}
		terrains.remove(oldName);
		terrain.setName(newName);
		// its folder takes the new name, so that a new terrain of the old name does not write into it
		File folder = new File(terrain.getDirectory());
		if (folder.renameTo(new File(folder.getParentFile(), DataTimeUtil.toFileName(newName))) || !folder.exists()) {
			terrain.setDirectory(folder.getParent());
		}
		terrains.put(newName, terrain);
		// the basins of the project that name the terrain (held by the rename task) name it anew
		for (BasinModel proxy : ModelRegistry.getProject().getBasinProxyList()) {
			Basin basin = proxy.getModel();
			if (oldName.equals(basin.getTerrainReference().getName())) {
				basin.getTerrainReference().setName(newName);
				basin.setModified(true);
			}
			proxy.release();
		}
		terrainListeners.forEach(l -> l.terrainRenamed(terrain, oldName));
		return newName;
	}

	@Override
	public void addTerrainListener(TerrainAdapter listener) {
		terrainListeners.add(listener);
	}

	@Override
	public void removeTerrainListener(TerrainAdapter listener) {
		terrainListeners.remove(listener);
	}

	/** Writes the header block and every terrain to the .terrain file. */
	public void save() {
		try (PrintWriter writer = new PrintWriter(new FileWriter(filePath))) {
			writer.println("Terrain Data Manager: " + new File(filePath).getName());
			writer.println("     Version: " + VersionInfo.getVersion());
			writer.println("End:");
			for (TerrainData terrain : terrains.values()) {
				terrain.writeTo(writer);
			}
			savedVersion = VersionInfo.getVersion();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, filePath, e);
		}
	}

	/** Closes every terrain and empties the store. */
	public void close() {
		terrains.values().forEach(TerrainData::close);
		terrains.clear();
	}

	private final Map<Identifier, TerrainLayer> layers = new HashMap<>();

	/** The terrain (slope and aspect) of the element's cell; null when none was computed for it. */
	public TerrainLayer getLayer(Identifier identifier) {
		return identifier == null ? null : layers.get(identifier);
	}

	/** Keeps the terrain of the element's cell. */
	public void setLayer(Identifier identifier, TerrainLayer layer) {
		if (identifier != null) {
			layers.put(identifier, layer);
		}
	}
}
