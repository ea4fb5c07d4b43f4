/*
 * Keeps the files of one basin in its own folder under the basins directory, with the folder path
 * rebuilt from the basin's name on every call. Existence checks and path getters report which
 * terrain, flow, subbasin, stream and vector files are present, and the getters give an empty
 * string when a file is missing. buildTerrainGrid turns the context's terrain raster into the
 * basin's DEM by copy or reprojection, then applies an optional elevation rescale.
 * writeBreakpoints replaces the points of a breakpoints layer. The database and vector-source
 * methods share one ReentrantLock, and a BasinLayerCleaner made at construction prunes several
 * layers when the basin changes.
 */
package hms.model.basin;

import hms.core.BasinFiles;
import hms.core.ModelContext;
import hms.core.TerrainStep;
import hms.core.raster.LinearUnits;
import hms.core.raster.RasterProcessor;
import hms.core.spatial.SpatialReferenceUtils;
import hms.util.DataTimeUtil;
import hms.model.basin.layout.ElementDescriptor;
import hms.model.data.DataComparators;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconst;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

public class BasinFileManager {
    private final static Logger logger = Logger.getLogger(BasinFileManager.class.getName());
    private final Basin basin;
    /**
     * Serializes openVectorSource, openDataSource, clearLayer, deleteFeaturesExcept and
     * getFeatureIds within one instance.
     */
    private final ReentrantLock lock;
    /**
     * Package visible; disposed through releaseCleanup.
     */
    BasinListener cleanup;
    
    BasinFileManager(Basin model) {
        basin = model;
        lock = new ReentrantLock();
        // Created after basin and lock are assigned, because the cleaner calls back into this
        // manager's lock-using methods.
        cleanup = new BasinLayerCleaner(this, basin);
    }
    
    /**
     * mkdir creates only the last folder level, so the basins directory must already exist; a
     * failed mkdir is ignored.
     */
    public void ensureDirectory() {
        File basinDirectory = new File(getDirectory());
        if (! basinDirectory.exists()) {
            basinDirectory.mkdir();
        }
    }

    /**
     * Finds the current folder through getDirectory, which uses basin.name(), so this must run
     * while the basin still reports its old name. A missing folder is left alone, and a failed
     * rename is not reported.
     */
    public void renameDirectory(String newName) {
        File basinDirectory = new File(getDirectory());
        if (basinDirectory.exists()) {
            basinDirectory.renameTo(new File(DataTimeUtil.combine(DataComparators.basinsDirectory(), DataTimeUtil.toFileName(newName,""))));
        }
    }
    
    /**
     * Recomputed on every call, so the path follows the basin's current name.
     */
    public String getDirectory() {
        return DataTimeUtil.combine(DataComparators.basinsDirectory(), DataTimeUtil.toFileName(basin.name(),""));
    }
    
    public boolean hasDemFile() {
        boolean output = false;
        String demFilePath = DataTimeUtil.combine(getDirectory(),DataComparators.demFileName());
        File demFile = new File(demFilePath);
        if (demFile.exists()) {
            output = true;
        } 
        return output;
    }
    
    /**
     * Any existing DEM is deleted first. So when the input has no readable projection, or an
     * IOException occurs, the basin is left with no DEM and the terrain step is not marked
     * complete.
     */
    public void buildTerrainGrid(ModelContext context) {
        if (hasDemFile()) {
            deleteDemFile();
        }
        File outputGrid = new File(DataTimeUtil.combine(getDirectory(),DataComparators.demFileName()));
        File inputGrid = new File(context.getTerrainFile());
        
        try {
            String inputWkt = SpatialReferenceUtils.readWkt(inputGrid.toString());
            if (inputWkt != null) {
                SpatialReference originalProjection = new SpatialReference(inputWkt);
                // A basin with no coordinate system adopts the input grid's. The IsSame test below
                // then matches, and the grid is copied unchanged.
                if (!basin.getSpatialProperties().hasCoordinateSystem()) {
                    basin.getSpatialProperties().setCoordinateSystem(originalProjection.ExportToWkt());
                }
                SpatialReference basinProjection = new SpatialReference(basin.getSpatialProperties().getCoordinateSystem());
                // IsSame returns 1 on a match, and the raster is copied. Any other result
                // reprojects it with bilinear resampling into the basin folder, which
                // ensureDirectory creates first.
                if (basinProjection.IsSame(originalProjection) == 1) {
                    DataTimeUtil.copy(inputGrid, outputGrid);
                } else {
                    ensureDirectory();
                    RasterProcessor.reproject(inputGrid.getCanonicalPath(),
                        outputGrid.getCanonicalPath(),
                        basinProjection, -1.0,
                        "bilinear",
                        -9999d,
                        getDirectory());
                }
                // -1 means no rescale. A factor is set only when the context's elevation units and
                // the basin's linear units belong to different systems. A context reporting
                // neither English nor metric elevation leaves the grid unscaled.
                double zScaleFactor = -1;
                String basinUnits = basinProjection.GetLinearUnitsName();

                if (context.hasEnglishElevation()) {
                    if (!LinearUnits.isEnglishUnit(basinUnits)) {
                        zScaleFactor = LinearUnits.conversionFactor(200, basinUnits);
                    }
                } else if (context.hasMetricElevation()) {
                    if (!LinearUnits.isMetricUnit(basinUnits)) {
                        zScaleFactor = LinearUnits.conversionFactor(100, basinUnits);
                    }
                }

                 // The unscaled grid is moved aside to elev_pre_zconv.tif and the scaled grid is
                 // written back under the DEM name, so the DEM path stays the same. The raster is
                 // closed in finally even when scaling throws.
                 if (zScaleFactor > 0) { 
                    File zOriginal = new File(DataTimeUtil.combine(getDirectory(),"elev_pre_zconv.tif"));
                    outputGrid.renameTo(zOriginal);
                    RasterProcessor rasterLib = new RasterProcessor(zOriginal.getCanonicalPath(), 1);
                    try {
                        float scale = (float) zScaleFactor;
                        rasterLib.scale(scale,outputGrid.getCanonicalPath());
                    } finally {
                        rasterLib.close();
                    }
                }
                
                // Only a run that reaches here marks the TERRAIN step complete and refreshes the
                // spatial properties; the exceptions below are only logged.
                basin.getProgress().markComplete(TerrainStep.TERRAIN);
                basin.getSpatialProperties().update();
            } else {
                logger.info(() -> "wkt is null");
            }
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException is caught before IOException, its superclass, as Java
            // requires; both are only logged.
            logger.log(Level.SEVERE, fnfe, fnfe::getMessage);
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, ioe, ioe::getMessage);
        }
    }
    
    public void deleteDemFile() {
        String demFilePath = DataTimeUtil.combine(getDirectory(),DataComparators.demFileName());
        File demFile = new File(demFilePath);
        if (demFile.exists()) {
            // A failed delete is not reported.
            demFile.delete();
        }        
    }
    
    public String getDemPath() {
        return DataTimeUtil.combine(getDirectory(),DataComparators.demFileName());
    }
    
    public boolean hasCompanionFile() {
        boolean output = false;
        String companionFilePath = DataTimeUtil.combine(getDirectory(),DataComparators.companionFileName());
        File companionFile = new File(companionFilePath);
        if (companionFile.exists()) {
            output = true;
        }        
        return output;
    }
    
    /**
     * True only when the flow-direction file, its unit file and the auxiliary file all exist. The
     * two getters below return an empty string if any one of the three is missing.
     */
    public boolean hasFlowFiles() {
        boolean output = false;
        String fdirPath = DataTimeUtil.combine(getDirectory(),DataComparators.flowDirectionFileName());
        File fdirFile = new File(fdirPath);
        String fdirunitName = DataTimeUtil.combine(getDirectory(), DataComparators.flowDirectionUnitFileName());
        File fdirunitFile = new File(fdirunitName);
        String auxName = DataTimeUtil.combine(getDirectory(), DataComparators.auxiliaryFileName());
        File auxFlowFile = new File(auxName);
        if (fdirFile.exists() && fdirunitFile.exists() && auxFlowFile.exists()) {
            output = true;
        }
        return output;
    }
    
    public String getFlowDirectionPath() {
        String output = "";
        if (hasFlowFiles()) {
            output = DataTimeUtil.combine(getDirectory(),DataComparators.flowDirectionFileName());
        }
        return output;
    }
    
    public String getAuxiliaryPath() {
        String output = "";
        if (hasFlowFiles()) {
            output = DataTimeUtil.combine(getDirectory(),DataComparators.auxiliaryFileName());
        }
        return output;
    }
    
    /**
     * Empty string when the subbasin file is absent; getStreamPath below follows the same rule for
     * the stream file.
     */
    public String getSubbasinPath() {
        String output = "";
        if (hasSubbasinFile()) {
            output = DataTimeUtil.combine(getDirectory(),DataComparators.subbasinFileName());
        }
        return output;
    }
    
    public String getStreamPath() {
        String output = "";
        if (hasStreamFile()) {
            output = DataTimeUtil.combine(getDirectory(),DataComparators.streamFileName());
        }
        return output;
    }
    
    /**
     * Prefers the companion grid over the DEM. When both exist the companion path wins, and when
     * neither exists an empty string is returned.
     */
    public String getBestGridPath() {
        if (hasCompanionFile()) {
            return DataTimeUtil.combine(getDirectory(),DataComparators.companionFileName());
        }
        if (hasDemFile()) {
            return DataTimeUtil.combine(getDirectory(),DataComparators.demFileName());
        }
        return "";
    }
    
    /**
     * file must be a non-null Optional holding a String path; an empty Optional selects the
     * default breakpoints file in the basin folder. A null list writes nothing.
     */
    public void writeBreakpoints(List breaks, Optional file) {
        if (breaks == null) {
            return;
        }
        String outputFile;
        if (file.isPresent()) {
            outputFile = (String) file.get();
        } else {
            outputFile = DataTimeUtil.combine(getDirectory(),DataComparators.breakpointsFileName());
        }    
        File breakpointsFile = new File(outputFile);
        org.gdal.ogr.DataSource breakSource = null;
        
        // A new file gets its parent folders, a data source from the configured driver, and a
        // point layer named breakpoints in the basin's coordinate system. An IOException leaves
        // breakSource null, and the method returns below.
        if (!breakpointsFile.exists()) {
            try {
                File outputDirectory = breakpointsFile.getParentFile();
                if (!outputDirectory.exists()) {
                    outputDirectory.mkdirs();
                }
                Driver ogrDriver = ogr.GetDriverByName(DataComparators.breakpointsDriverName());
                breakSource = ogrDriver.CreateDataSource(breakpointsFile.getCanonicalPath());
                SpatialReference sr = new SpatialReference(basin.getSpatialProperties().getCoordinateSystem());
                breakSource.CreateLayer("breakpoints",sr,ogr.wkbPoint);
            } catch (IOException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        } else {
            try {
                // An existing file is opened for update and emptied. Every FID is gathered first
                // and deleted afterwards, so no feature is removed while the layer is still being
                // read. A file that cannot be opened ends the call with nothing written.
                breakSource = ogr.Open(breakpointsFile.getCanonicalPath(),true);
                if (breakSource == null) {
                    return;
                }
                Layer oldLayer = breakSource.GetLayer("breakpoints");
                ArrayList<Long> oldFids = new ArrayList<>();
                Feature oldFeature;
                while ((oldFeature = oldLayer.GetNextFeature()) != null) {
                    oldFids.add(new Long(oldFeature.GetFID()));
                }
                for (Long deleteFid : oldFids) {
                    oldLayer.DeleteFeature(deleteFid);
                }                
            } catch (IOException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        }
        
        if (breakSource == null) {
            return;
        }
        Layer layer = breakSource.GetLayer("breakpoints");
        FeatureDefn defn = layer.GetLayerDefn();
        // Each breakpoint becomes one point feature that carries only its geometry; for example,
        // three descriptors give three features.
        for (ElementDescriptor breakpoint : (List<ElementDescriptor>)breaks) {
            Geometry geometry = new Geometry(ogr.wkbPoint);
            geometry.AddPoint(breakpoint.getX(), breakpoint.getY());
            Feature feature = new Feature(defn);
            feature.SetGeometry(geometry);
            layer.CreateFeature(feature);
        }

        // FlushCache writes pending changes, and delete releases the native data source.
        breakSource.FlushCache();
        breakSource.delete();
    }
    
    public boolean hasSubbasinFile() {
        boolean output = false;
        String subbasinFilePath = DataTimeUtil.combine(getDirectory(),DataComparators.subbasinFileName());
        File subbasinFile = new File(subbasinFilePath);
        if (subbasinFile.exists()) {
            output = true;
        }        
        return output;
    }    

    public boolean hasStreamFile() {
        boolean output = false;
        String streamFilePath = DataTimeUtil.combine(getDirectory(),DataComparators.streamFileName());
        File streamFile = new File(streamFilePath);
        if (streamFile.exists()) {
            output = true;
        }
        return output;
    }
    
    public boolean hasVectorFile() {
        boolean output = false;
        final String filename = DataTimeUtil.combine(getDirectory(), DataComparators.vectorFileName());
        final File file = new File(filename);
        if (file.exists()) {
            output = true;
        }
        return output;
    }
    
    /**
     * Returns null when the vector file is missing or its canonical path cannot be resolved;
     * editMode chooses update over read-only access. The lock covers only the open, not the
     * caller's later use of the returned source.
     */
    public DataSource openVectorSource(boolean editMode) {
        lock.lock();
        try {
            final String filename = DataTimeUtil.combine(getDirectory(), DataComparators.vectorFileName());
            final File file = new File(filename);
            DataSource out = null;
            if (file.exists()) {
                try {
                    if (editMode) {
                        out = ogr.Open(file.getCanonicalPath(), gdalconst.GA_Update);
                    } else {
                        out = ogr.Open(file.getCanonicalPath(), gdalconst.GA_ReadOnly);
                    }       
                } catch (IOException e) {
                }
            }
            return out;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Null skips layer creation in openDataSource.
     */
    private String layerName;

    /** True when the basin's folder exists or can be made, to hold its vector file. */
    public boolean isAvailable() {
        File directory = new File(getDirectory());
        return directory.isDirectory() || directory.mkdirs();
    }

    /** The layer the next openDataSource makes in the vector file when the file lacks it. */
    public void setLayerName(String name) {
        layerName = name;
    }

    /**
     * Opens the vector file, read only or for update; for update the file is made when missing,
     * with the layer set by setLayerName (basin coordinate system) when it has none of that name.
     */
    public DataSource openDataSource(boolean readOnly) {
        if (readOnly) {
            // The read-only path goes through openVectorSource, which takes the lock itself.
            return openVectorSource(false);
        }
        lock.lock();
        try {
            String path = BasinFiles.databasePath(basin).toString();
            // An existing database is opened for update, and a missing one is created with the
            // SQLite driver. Either step can yield null, which skips layer creation and is
            // returned to the caller.
            DataSource out = Files.exists(Paths.get(path)) ? ogr.Open(path, gdalconst.GA_Update)
                : ogr.GetDriverByName("SQLite").CreateDataSource(path);
            if (out != null && layerName != null && out.GetLayerByName(layerName) == null) {
                String wkt = basin.getSpatialProperties().getWkt();
                // An empty or missing WKT gives the layer no spatial reference; wkbUnknown lets
                // the layer take any geometry type.
                out.CreateLayer(layerName, wkt == null || wkt.isEmpty() ? null : new SpatialReference(wkt), ogr.wkbUnknown);
            }
            return out;
        } finally {
            lock.unlock();
        }
    }

    public void releaseCleanup() {
        // Disposes the cleaner only when one is set; the field keeps its reference afterwards.
        Optional.ofNullable(cleanup).ifPresent(BasinListener::dispose);
    }
    
    /**
     * Does nothing when the database file does not exist. The lock is held from open to release,
     * and all deletes run in one transaction committed once. Only the first layer whose name
     * matches exactly is emptied; a missing layer commits an empty transaction.
     */
    public void clearLayer(String name) {
        Driver driver = ogr.GetDriverByName("SQLITE");
        String path = BasinFiles.databasePath(basin).toString();
        
        if (Files.exists(Paths.get(path))) {
            lock.lock();
            DataSource dataSource = driver.Open(path, gdalconstConstants.GA_Update);

            try {
                dataSource.StartTransaction();
                for (int i = 0, n = dataSource.GetLayerCount(); i < n; ++i) {
                    Layer layer = dataSource.GetLayer(i);
                    if (layer.GetName().equals(name)) {
                        Feature current = layer.GetNextFeature();
                        while (current != null) {
                            layer.DeleteFeature(current.GetFID());
                            current = layer.GetNextFeature();
                        }
                        break;
                    }
                }
                dataSource.CommitTransaction();
            } finally {
                // Runs even when a delete throws: the data source and driver handles are released
                // and the lock is freed, so later calls do not block.
                if (dataSource != null) {
                    dataSource.delete();
                }
                lock.unlock();
                driver.delete();
            }
        }
    }
    
    /**
     * Same locking, transaction and first-matching-layer rule as clearLayer, but features whose
     * FID is in whitelist are kept. The FID is boxed to Long for contains, so the set must hold
     * Long values as getFeatureIds returns. For example, whitelist {3, 7} over FIDs 3, 5 and 7
     * deletes only 5.
     */
    public void deleteFeaturesExcept(String name, Set whitelist) {
        Driver driver = ogr.GetDriverByName("SQLITE");
        String path = BasinFiles.databasePath(basin).toString();
        
        if(Files.exists(Paths.get(path))) {
            lock.lock();
            DataSource dataSource = driver.Open(path, gdalconstConstants.GA_Update);

            try {
                dataSource.StartTransaction();
                for(int i = 0, n = dataSource.GetLayerCount(); i < n; ++i) {
                    Layer layer = dataSource.GetLayer(i);
                    if (layer.GetName().equals(name)) {
                        Feature current = layer.GetNextFeature();

                        while(current != null) {
                            long id = current.GetFID();
                            if(whitelist.contains(id)) {
                                current = layer.GetNextFeature();
                            } else {
                                layer.DeleteFeature(id);
                                current = layer.GetNextFeature();
                            }
                        }
                        break;
                    }
                }
                dataSource.CommitTransaction();
            } finally {
                if (dataSource != null) {
                    dataSource.delete();
                }
                lock.unlock();
                driver.delete();
            }
        }
    }
    
    /**
     * Returns the FIDs of every feature in the named layer, or an empty set when the database file
     * or the layer is missing.
     */
    public Set getFeatureIds(String name) {
        Driver driver = ogr.GetDriverByName("SQLITE");
        String path = BasinFiles.databasePath(basin).toString();
        Set out = new HashSet();
        
        if(Files.exists(Paths.get(path))) {
            lock.lock();
            // Open without an update flag gives read-only access; the lock is still held while
            // reading.
            DataSource dataSource = driver.Open(path);

            try {
                Layer layer = dataSource.GetLayerByName(name);
                Feature current = layer == null ? null : layer.GetNextFeature();

                while(current != null) {
                    // GetFID returns a long, so the set holds Long values, which is what
                    // deleteFeaturesExcept tests with contains.
                    out.add(current.GetFID());
                    current = layer.GetNextFeature();
                }
                return out;
            } finally {
                if (dataSource != null) {
                    dataSource.delete();
                }
                lock.unlock();
                driver.delete();
            }
        }
        return out;
    }
}
