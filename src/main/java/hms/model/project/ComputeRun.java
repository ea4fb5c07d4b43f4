package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeException;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataComparators;
import hms.model.element.ComputeResult;
import hms.util.DataTimeUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One compute a project runs for an analysis (an ensemble member, EnsembleRun): compute() calls
 * the subclass's execute(), which goes through the steps given here: prepareCompute (the
 * analysis's basin is opened and held), startCompute, the time window of the run control,
 * finishCompute (the basin is released). Its messages go to the message log and, while a log
 * writer is set, to its log file in the run directory.
 */
public abstract class ComputeRun {
    private final Project project;
    private final ComputeResult context;
    private boolean completed;
    private boolean running;
    private boolean succeeded;
    private int computeMode;
    private ControlRecord runControl;
    private HecTime startTime;
    private HecTime endTime;
    private BasinModel basinModel;
    private Basin basin;
    private final MessageHandler messageHandler = new MessageHandler();
    private final List<Object> statistics = new ArrayList<>();

    /** The messages of a compute: each reported one is written to the log writer while one is set. */
    public static class MessageHandler {
        private PrintWriter writer;

        public void setWriter(PrintWriter writer) {
            this.writer = writer;
        }

        void write(String message) {
            if (writer != null) {
                writer.println(message);
                writer.flush();
            }
        }
    }

    protected ComputeRun(Project project, ComputeResult context, boolean completed) {
        this.project = project;
        this.context = context;
        this.completed = completed;
    }

    public Project getProject() {
        return project;
    }

    /** The name the compute's log and run files take. */
    public String getDisplayName() {
        return context.getName();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isRunning() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isComputeSucceeded() {
        return succeeded;
    }

    protected void setComputeSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public int getComputeMode() {
        return computeMode;
    }

    protected void setComputeMode(int computeMode) {
        this.computeMode = computeMode;
    }

    /** Computes: true when execute did its work. */
    public boolean compute() {
        boolean result = execute();
        setComputeSucceeded(result);
        return result;
    }

    /** The work of the compute. */
    protected abstract boolean execute();

    /** Made ready before the compute claims the run control; nothing here. */
    protected void initialize() {
    }

    public ControlRecord getRunControl() {
        return runControl;
    }

    protected void setRunControl(ControlRecord runControl) {
        this.runControl = runControl;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** A writer on the compute's log file, the display name with ".log" in the run directory. */
    protected PrintWriter createLogWriter() {
        String path = DataTimeUtil.joinPath(DataComparators.getRunDirectory(),
                DataTimeUtil.appendExtension(getDisplayName(), ".log"));
        try {
            return new PrintWriter(new FileWriter(path));
        } catch (IOException e) {
            return new PrintWriter(PrintWriter.nullWriter());
        }
    }

    /** The compute's run file: the display name made a file name with ".run", in the run directory. */
    public String getRunFile() {
        return DataTimeUtil.joinPath(DataComparators.getRunDirectory(), DataTimeUtil.toFileName(getDisplayName(), ".run"));
    }

    /** Opens and holds the basin of the analysis; a basin the project lacks stops the compute. */
    protected void prepareCompute() {
        DataComparators.setComputeActive(true);
        succeeded = false;
        basinModel = project.getBasinProxy(context.getBasinName());
        if (basinModel == null) {
            throw new ComputeException();
        }
        basin = basinModel.acquire();
    }

    protected void startCompute() {
        running = true;
    }

    /** Lets the basin go and marks the compute done. */
    protected void finishCompute() {
        running = false;
        completed = true;
        if (basinModel != null) {
            basinModel.release();
            basinModel = null;
        }
        basin = null;
    }

    /** The basin prepareCompute opened. */
    public Basin getBasin() {
        return basin;
    }

    /** The start of the run control's time window. */
    public HecTime getStartTime() {
        return getRunControl() == null ? startTime : getRunControl().getStartTime();
    }

    public HecTime getEndTime() {
        return getRunControl() == null ? endTime : getRunControl().getEndTime();
    }

    /** A window with no start or end, or one that does not end after it starts, stops the compute. */
    protected void validateTimeWindow(HecTime start, HecTime end) {
        if (start == null || end == null || !start.isDefined() || !end.isDefined() || end.value() <= start.value()) {
            throw new ComputeException();
        }
    }

    protected void setTimeWindow(HecTime start, HecTime end) {
        startTime = start;
        endTime = end;
    }

    /** Reports the message to the message log and writes its code and arguments to the log file. */
    protected void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        ErrorProcessor.notifyError(code, args, level, destination);
        messageHandler.write(level + " " + code + (args == null ? "" : " " + Arrays.toString(args)));
    }

    /** What the compute gathered of its results. */
    public List<Object> getStatistics() {
        return statistics;
    }

    /** Drops what the compute gathered. */
    protected void clearAttributes() {
        statistics.clear();
        runControl = null;
    }
}
