/*
 * Runs one member of an ensemble. The run type chosen in the settings decides whether it runs an
 * analysis, a forecast or an uncertainty model, and the named model is given the run context's
 * items as inputs. execute opens the report, initializes, loads inputs, lets each observer adjust
 * the basin, checks for cancellation in prepare, then dispatches and tells observers the step
 * finished. Failures are logged and turned into a false result. The finally block closes the run
 * and report and releases the DSS file; it deletes the log and output files only after success.
 * setIndex, setRunGroup and setObservers must all be called before execute, because execute uses
 * all three.
 */
package hms.model.ensemble;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ReportLog;
import hms.fileutil.ValueUtil;
import hms.model.Project;
import hms.model.RunCancelledException;
import hms.model.basin.Basin;
import hms.model.data.Comparators;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastEntry;
import hms.model.project.ProjectDetails;
import hms.model.project.RunContext;
import hms.model.project.RunGroup;
import hms.model.project.RunTypeAnalysis;
import hms.model.uncertainty.MonteCarloEntry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"FieldCanBeLocal"})
public class EnsembleRun extends ProjectDetails {

    private static final Logger LOGGER = Logger.getLogger(EnsembleRun.class.getName());

    private RunSettings runSettings;
    private final String runName;
    private RunGroup runGroup;
    private int index;
    private String indexSuffix;
    private String logFileName;

    // Set through setObservers and iterated by applyToObservers and fireRunStep; release sets it
    // to null.
    private List<EnsembleObserver> observers;

    /** Constructor */
    public EnsembleRun(Project parent, RunSettings s, boolean enabled) {
        super(parent, s, enabled);
        this.runSettings = s;
        this.runName = runSettings.getName();
        this.indexSuffix = "";
        this.logFileName = "";
    }

    @Override
    public String getDisplayName() {
        String displayName;
        try {
            displayName = runName + "-" + getIndexSuffix();
        }
        catch (NullPointerException e) {
            if (indexSuffix == null || indexSuffix.isEmpty()) {
                displayName = runName;
            }
            else {
                displayName = runName + "-" + indexSuffix;
            }
        }
        return displayName;
    }

    /** Builds the zero-padded "#NN" index suffix, sized to the number of runs. */
    private String getIndexSuffix() {
        if (indexSuffix.isEmpty()) {
            int runCount = runSettings.getItems().size();
            int digits = (int) Math.log10(runCount) + 1;
            NumberFormat format = NumberFormat.getIntegerInstance();
            format.setMinimumIntegerDigits(digits);
            indexSuffix = "#" + format.format(index);
        }
        return indexSuffix;
    }

    private int getIndex() {
        return index;
    }

    // Must be called before the first display name is built, because the suffix is cached from
    // this value.
    void setIndex(int index) {
        this.index = index;
    }

    void setRunGroup(RunGroup runGroup) {
        this.runGroup = runGroup;
    }

    void setObservers(List<EnsembleObserver> observers) {
        this.observers = observers;
    }

    private void applyToObservers(Basin basin) {
        for (EnsembleObserver observer : observers) {
            observer.applyTo(basin);
        }
    }

    // Ignored: the enabled state passed to the constructor stands.
    @Override
    public void setRunEnabled(@SuppressWarnings("unused") boolean enabled) {
    }

    @Override
    protected void prepare() {
        RunContext ctx = getRunContext();

        if (ctx.getModel() != null && ctx.getModel().isCancelled()) {
            throw new RunCancelledException();
        }

        ctx.register(this);
        attach(ctx);
    }

    /** {@inheritDoc} */
    @Override
    public RunContext getRunContext() {
        return runSettings.getContext();
    }

    @Override
    @SuppressWarnings({"CallToPrintStackTrace"})
    protected boolean execute() {
        boolean result = false;

        //initialize the report file used for ensemble reports
        PrintWriter writer = openReportWriter();
        ReportLog log = getReportLog();
        log.setWriter(writer);

        // Sets a shared static base path used by the Comparators helpers for this run.
        Comparators.setBasePath(getBasePath());

        try {
            initRun();
            setStep(1);
            loadInputs();
            applyToObservers(getBasin());
            setProgress(reportStep(), reportCount());
            notifyProgress(reportStep(), reportCount());
            prepare();

            // invoke specific model interfaces

            List basins = getRunContext().getItems();

            String modelName = runGroup.getName();
            String runType = runSettings.getRunType();

            // The run type is compared with localized message strings. A type that matches none
            // leaves the result false with nothing logged, but the run step is still fired.
            if (runType.equals(Messages.get("EnsembleAnalysis_RunType"))) {
                RunTypeAnalysis analysis = new RunTypeAnalysis(getProject());
                analysis.setRunName(modelName).prepareInputs().setInputs(basins);

                result = analysis.execute(modelName, false);
            }
            else if (runType.equals(Messages.get("EnsembleAnalysis_ForecastType"))) {
                ForecastEntry forecastModel = getProject().getForecastManager().findForecast(modelName);
                forecastModel.getModel().setInputs(basins);

                // A return code of 0 is the only one taken as success; the uncertainty branch
                // below treats its code the same way.
                int returnCode = forecastModel.run(false);
                if (returnCode == 0) {
                    result = true;
                }
            }
            else if (runType.equals(Messages.get("EnsembleAnalysis_UncertaintyType"))) {
                MonteCarloEntry uncertaintyModel = getProject().getMonteCarloManager().findAnalysis(modelName);
                uncertaintyModel.getModel().setInputs(basins);

                int returnCode = uncertaintyModel.compute();
                if (returnCode == 0) {
                    result = true;
                }
            }
            fireRunStep(getBasin(), getIndex());
            return result;
        } catch (RunCancelledException cancelled) {
            // A cancellation deactivates the run context and logs warning 15903 with the display
            // name and the current time.
            getRunContext().setActive(false);

            HecTime now = new HecTime(0);
            now.setCurrent();
            logError(15903, new Object[]{getDisplayName(), Comparators.formatTime(now, true)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            setFinished(false);

            if (DataStore.isDebug()) {
                cancelled.printStackTrace();
            }
            return false;
        } catch (OutOfMemoryError e) {
            getRunContext().setActive(false);
            logError(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            setFinished(false);
            if (DataStore.isDebug()) {
                e.printStackTrace();
            }
            return false;
        } catch (Exception e) {
            HecTime now = new HecTime(0);
            now.setCurrent();
            logError(15903, new Object[]{getDisplayName(), Comparators.formatTime(now, true)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            setFinished(false);
            if (DataStore.isDebug()) {
                e.printStackTrace();
            }
            return false;
        } finally {

            closeRun();
            // Detached from the log before closing, so that no later log call writes to a closed
            // writer.
            log.setWriter(null);
            writer.close();
            Comparators.setSuppressed(false);

            //remove *.log file and *.out file
            if (result) {
                deleteLogFile();
                deleteOutputFile();
            }

            //release the DSS file handles
            stringContainer pathname = new stringContainer();
            HecDSSFileAccess.cleanDSSFileName(runSettings.getRoot(), pathname);
            HecDSSFileAccess.close(pathname.toString(), true);
        }
    }

    // Each observer gets onRunStart and then onRunStep before the next observer is called, with
    // the run index as the step.
    private void fireRunStep(Basin basin, int step) {
        for (EnsembleObserver observer : observers) {
            observer.onRunStart(runGroup.getRoot(), runSettings.getRoot(), basin, step, runGroup.getSettings());
            observer.onRunStep(basin, runSettings.getRoot());
        }
    }

    /** Ensures the log file is valid. */
    private String ensureLogFile() {
        if (logFileName.isEmpty()) {
            String name = ValueUtil.withSuffix(getDisplayName(), ".log");

            String pathname = ValueUtil.resolve(Comparators.getRunDirectory(), name);
            File file = new File(pathname);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    logError(15904, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }

            if (!file.canWrite() || !file.canRead()) {
                logError(15905, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            logFileName = name;
        }
        return logFileName;
    }

    /**
     * Deletes the run's log file.
     */
    private void deleteLogFile() {
        // If no log file was made yet, ensureLogFile creates an empty one here just before it is
        // deleted.
        String pathname = ensureLogFile();
        pathname = ValueUtil.resolve(Comparators.getRunDirectory(), pathname);
        try {
            Files.deleteIfExists(Path.of(pathname));
        } catch (IOException e) {
            ErrorProcessor.notifyError(100061, new Object[]{pathname}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    private void deleteOutputFile() {
        // The output file is the run's base path with ".out" appended.
        String pathname = ValueUtil.basePath(getBasePath()).concat(".out");

        try {
            Files.deleteIfExists(Path.of(pathname));
        } catch (IOException e) {
            ErrorProcessor.notifyError(100061, new Object[]{pathname}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Clears the references held by this run.
     */
    void release() {
        clearState();
        runSettings = null;
        observers = null;
        try {
            getRunResults().release();
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

}
