/*
 * Runs a forecast import end to end. For each source in order, it asks a ForecastTimeSpan for the
 * dataset's time span and downloads a NetCDF subset around the basin. It then converts each
 * variable from every download into one DSS file per variable, prunes overlapping records and
 * registers the grids under a new met model. Finally it retrieves flow gages, records a forecast
 * in the ForecastManager and queues a MetUpdateTask. The shared cancel flag and the "status",
 * "progress", "error" and "complete" events connect it to the caller, and an error from any time
 * span or download sets the flag.
 */
package hms.model.forecast;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.util.HecTime;

import hms.Messages;
import hms.fileutil.TaskExecutor;
import hms.io.TimeUtil;
import hms.io.tasks.MetUpdateTask;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.spatial.SpatialProperties;
import hms.model.data.DataEntry;
import hms.model.data.ModelRegistry;
import hms.model.data.GridManager;
import hms.model.data.GageType;
import hms.model.data.GridEntryType;
import hms.model.forecast.DataRecord;
import hms.model.forecast.ForecastManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.et.EtMethodType;
import hms.model.met.et.GriddedHamon;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.frequency.PrecipMethod;
import hms.tasks.MetDeleteTask;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import mil.army.usace.hec.vortex.geo.WktFactory;
import mil.army.usace.hec.vortex.io.DataReader;
import mil.army.usace.hec.vortex.io.ImportableUnit;

import org.locationtech.jts.geom.Envelope;

public class ForecastImportJob {

    private final String basinName;
    private final String metName;
    private final String outputDir;
    /**
     * Kept in the builder's insertion order, which the download loop relies on: each source is
     * requested from the end time of the one before it.
     */
    private final List<ForecastDataSource> sources;
    /**
     * The builder's own set, not a copy; its iteration order decides the order of the per-variable
     * imports.
     */
    private final Set<ForecastVariable> variables;
    /**
     * Shared with the builder's caller and set here when a time span or download reports an error;
     * it is polled between steps, and once the met model exists a set flag also removes it.
     */
    private final AtomicBoolean cancelFlag;

    private final PropertyChangeSupport changeSupport;

    ForecastImportJob(ForecastImportJobBuilder builder) {
        basinName = builder.basinName;
        metName = builder.metName;
        outputDir = builder.outputDir;
        sources = new ArrayList<>(builder.sources);
        variables = builder.variables;
        cancelFlag = builder.cancelFlag;
        changeSupport = new PropertyChangeSupport(this);
    }

    public static ForecastImportJobBuilder builder() {
        return new ForecastImportJobBuilder();
    }

    /**
     * Reports through events rather than exceptions: any RuntimeException is caught at the end and
     * fired as "error".
     */
    public void execute() {
        try {
        // Get basin
        BasinModel basinProxy = ModelRegistry.getProject().getBasinProxy(basinName);
        SpatialProperties spatialProperties = basinProxy.getBasin().getSpatialProperties();
        // The basin envelope bounds the download request; the met envelope bounds the DSS import
        // through geoOptions.
        Envelope basinEnvelope = spatialProperties.getEnvelope();
        Envelope metEnvelope = spatialProperties.getMetEnvelope();
        String envWkt = spatialProperties.getWkt();
        basinProxy.save();

        // Download from remote dataset
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(Long.MIN_VALUE), ZoneId.of("UTC"));
        // Stays at the latest instant unless a source with isForecast true is seen; then it holds
        // that source's request start.
        ZonedDateTime firstForecastStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(Long.MAX_VALUE), ZoneId.of("UTC"));

        boolean firstForecastStartInitialized = false;
        // Filled only by the precipitation import below; otherwise both keep their freshly
        // constructed values.
        HecTime forecastStart = new HecTime();
        HecTime forecastEnd = new HecTime();
        LinkedHashMap<ForecastDataSource, String> sourcePathMap = new LinkedHashMap<>();

        for (ForecastDataSource source : sources) {
            ForecastTimeSpan timeSpan = ForecastTimeSpan.of(source);
            // Registered before the first getter call, because the time span fetches lazily and
            // fires its error during that call; downloads forward their errors to this same
            // listener.
            timeSpan.addPropertyChangeListener(evt -> {
                if (evt.getPropertyName().equals("error")) {
                    cancelFlag.set(true);
                    changeSupport.firePropertyChange(evt);
                }
            });
            Set<String> variableNames = new HashSet<>();
            for (ForecastVariable variable : variables)
                variableNames.add(source.getVariableName(variable));
            // One NetCDF file per source, named by its toString, e.g. outputDir/GFS.nc.
            String path = Paths.get(outputDir, source.toString() + ".nc").toString();
            sourcePathMap.put(source, path);
            // the time span may be partially before the end time of the last source,
            // in case of overlap, only get values afterward
            ZonedDateTime otherStartTime = timeSpan.getBeginTime();
            // Example: the previous source ended at 12:00 and this one begins at 06:00, so this
            // one is requested from 12:00.
            // A failed fetch gives no begin time; the cancel check below then returns.
            ZonedDateTime startTime = otherStartTime == null || zonedDateTime.isAfter(otherStartTime) ? zonedDateTime : otherStartTime;
            // Also stops when an earlier download failed, since that failure set the flag.
            if (cancelFlag.get())
                return;
            changeSupport.firePropertyChange("status", null, String.format(Messages.getString("AF_Retrieving") + " %s", source.toString()));
            // Pads the basin envelope by 1 in each direction, in the envelope's units: a minX of
            // -100.5 gives west -101.5.
            timeSpan.newDownloadBuilder().withVariables(variableNames).withStartTime(startTime).withEndTime(timeSpan.getEndTime())
                    .withNorth(basinEnvelope.getMaxY() + 1).withWest(basinEnvelope.getMinX() - 1)
                    .withEast(basinEnvelope.getMaxX() + 1).withSouth(basinEnvelope.getMinY() - 1)
                    .withOutputPath(path).download();
            // Only the first forecast source sets the forecast time. With RTMA then HRRR, that is
            // HRRR's request start, which is RTMA's end whenever that is later than HRRR's begin.
            if (source.isForecast() && !firstForecastStartInitialized) {
                firstForecastStart = startTime;
                firstForecastStartInitialized = true;
            }
            // getEndTime returns the cached value here; it becomes the next source's earliest
            // start.
            zonedDateTime = timeSpan.getEndTime();
        }

        // Import to DSS
        changeSupport.firePropertyChange("status", null, Messages.getString("AF_Importing"));
        changeSupport.firePropertyChange("progress", null, 0);
        // Every ImportableUnit gets the same options: the met envelope bounds, the basin WKT and
        // the target grid settings, with WktFactory.shg() as the target projection.
        Map<String, String> geoOptions = new HashMap<>();
        geoOptions.put("minX", Double.toString(metEnvelope.getMinX()));
        geoOptions.put("maxX", Double.toString(metEnvelope.getMaxX()));
        geoOptions.put("minY", Double.toString(metEnvelope.getMinY()));
        geoOptions.put("maxY", Double.toString(metEnvelope.getMaxY()));
        geoOptions.put("envWkt", envWkt);
        geoOptions.put("targetCellSize", "2000");
        geoOptions.put("targetWkt", WktFactory.shg());
        geoOptions.put("resamplingMethod", "Bilinear");

        GridManager dataStore = ModelRegistry.getDataStore();
        Project project = ModelRegistry.getProject();

        // An existing met model of the same name is replaced, not merged into.
        if (ModelRegistry.getProject().getMetNameList().contains(metName))
            project.deleteMet(metName);

        MetProxy met = project.createNewMet(metName, "", false);
        MetModel m = met.getModel();
        m.setBasinName(basinName);

        AtomicInteger counter = new AtomicInteger();
        // One unit of progress per variable and source pair: with 2 variables and 3 sources, the
        // fourth unit reports (int)(4/6*100) = 66.
        AtomicInteger maxProgress = new AtomicInteger(variables.size() * sourcePathMap.size());

        try {
        variables.forEach((var) -> {
            // All sources write one variable into the same file, e.g. outputDir/precipitation.dss.
            String dss = outputDir + File.separator + var.toString().toLowerCase() + ".dss";

            // the later sources first: where two sources give a grid of the same hours, the earlier
            // one's (the observed hours before the forecast time) is written last and kept
            sourcePathMap.reversed().forEach((source, path) -> {
                // Inside forEach, return only skips this source; the flag is checked again after
                // the loop.
                if (cancelFlag.get())
                    return;

                String varName = source.getVariableName(var);

                // The source's own variable name selects the NetCDF variable to convert, the same
                // name used in its download.
                DataReader reader = DataReader.builder().path(path).variable(varName).build();
                ImportableUnit unit = ImportableUnit.builder().reader(reader).geoOptions(geoOptions).destination(Paths.get(dss)).build();
                unit.process();
                counter.incrementAndGet();
                changeSupport.firePropertyChange("progress", null, (int) ((float) counter.get() / maxProgress.get() * 100));
            });

            // Check pathnames
            if (cancelFlag.get())
                return;

            HecDSSFileAccess.setDefaultDSSFileName(dss);
            HecDssCatalog catalog = new HecDssCatalog();
            String[] catalogArray = catalog.getCatalog(true, null);
            List<String> deletePathnames = new ArrayList<>();

            // Compares each catalog entry with the next. Two records with the same start (D part)
            // keep only the one with the later end (E part): with equal starts and ends at 15:00
            // and 13:00, the 13:00 one goes, and with equal ends the first one goes. A record that
            // ends before the entry listed ahead of it also goes.
            for (int i = 0; i < (catalogArray.length - 1); i++) {
                DSSPathname path0 = new DSSPathname(catalogArray[i]);
                String dPart0 = path0.dPart();
                HecTime time0d = new HecTime(dPart0);
                String ePart0 = path0.ePart();
                HecTime time0e = new HecTime(ePart0);

                DSSPathname path1 = new DSSPathname(catalogArray[i + 1]);
                String dPart1 = path1.dPart();
                HecTime time1d = new HecTime(dPart1);
                String ePart1 = path1.ePart();
                HecTime time1e = new HecTime(ePart1);

                if (time0d.equalTo(time1d)) {
                    if (time0e.greaterThan(time1e))
                        deletePathnames.add(path1.pathname());
                    else
                        deletePathnames.add(path0.pathname());
                }

                if (time1e.lessThan(time0e))
                    deletePathnames.add(path1.pathname());
            }

            HecDSSUtilities utilities = new HecDSSUtilities();
            utilities.setDSSFileName(dss);
            utilities.delete(new Vector<>(deletePathnames));

            // Update data store
            if (cancelFlag.get())
                return;

            // Re-read after deletion, so the first entry and the start and end below come from the
            // surviving records; an empty catalog makes the index below throw, which the catch
            // turns into deleting the met model.
            catalogArray = catalog.getCatalog(true, null);
            DataEntry dataEntry = new DataEntry(metName, var.toDataVariable(), dataStore);
            dataStore.add(dataEntry);
            dataEntry.setSourceType(GridEntryType.EXTERNAL_DSS);
            dataEntry.setDssReference(dss, true, catalogArray[0]);

            // The precipitation grids decide the forecast start (first record's D part) and end
            // (last record's E part).
            if (var.equals(ForecastVariable.PRECIPITATION)) {
                GriddedPrecipitation precipModel = (GriddedPrecipitation) m.setPrecipMethod(PrecipMethod.GRIDDED_PRECIP);
                precipModel.setGridName(metName);
                forecastStart.set(new DSSPathname(catalogArray[0]).dPart());
                forecastEnd.set(new DSSPathname(catalogArray[catalogArray.length - 1]).ePart());
            }

            if (var.equals(ForecastVariable.TEMPERATURE)) {
                GriddedHamon tempModel = (GriddedHamon) m.setEtMethod(EtMethodType.GRIDDED_HAMON);
                tempModel.setTemperatureGridName(metName);
            }

            deletePathnames.forEach(System.out::println);
        });
        } catch (RuntimeException e) {
            // the import failed: the met model made for it goes, with its grids
            deleteMet(project, dataStore);
            throw e;
        }

        // Retrieve flows
        changeSupport.firePropertyChange("status", null, Messages.getString("AF_Retrieving_Flow"));
        ModelRegistry.getGageService().retrieve(GageType.FLOW_GAGE, 30);

        // Generate forecast
        changeSupport.firePropertyChange("status", null, Messages.getString("AF_Generating"));

        if (cancelFlag.get()) {
            // cancelled before the forecast is made: the met model made for it goes, with its grids
            deleteMet(project, dataStore);
            return;
        }

        ForecastManager forecastManager = ModelRegistry.getProject().getForecastManager();
        Map<String, String> paramListMap = new HashMap<>();
        // Any earlier forecast under this name is removed before the new record is created.
        forecastManager.remove(metName);
        DataRecord dataRecord = forecastManager.create(metName, paramListMap);
        dataRecord.setBasinName(basinName);
        dataRecord.setMetName(metName);
        dataRecord.setStartTime(forecastStart);
        // The first forecast source's request start, converted to HecTime; it stays at the latest
        // instant when no source is a forecast.
        dataRecord.setForecastTime(TimeUtil.toHecTime(firstForecastStart));
        dataRecord.setEndTime(forecastEnd);
        dataRecord.setTimeInterval(30);
        forecastManager.add(dataRecord);
        met.save();

        if (cancelFlag.get()) {
            // cancelled once the forecast is made: the forecast goes, and the met model with its grids
            forecastManager.remove(metName);
            deleteMet(project, dataStore);
            return;
        }

        changeSupport.firePropertyChange("complete", null, null);

        Map<String, String> tasks = new HashMap<>();
        tasks.put(metName, "");
        MetUpdateTask task = new MetUpdateTask(tasks);
        TaskExecutor.execute(task);
        } catch (RuntimeException e) {
            // a failed step (a download that throws, the import) is fired as "error", as a failed
            // download is
            changeSupport.firePropertyChange("error", null, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Deletes the met model, the grids made under its name and its data folder (the downloads and
     * the DSS files the stopped conversion wrote) through MetDeleteTask.
     */
    private void deleteMet(Project project, GridManager dataStore) {
        new MetDeleteTask(metName).run();
    }

    /**
     * Listeners receive "status" strings, "progress" percentages from 0 to 100, "error" messages
     * and "complete".
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

}
