/*
 * Runs one member of an ensemble analysis as a compute run. The analysis supplies the name, the
 * shared run control, the run type and the DSS file, while the caller sets the member, its index
 * and the observers before execute is called. execute attaches a log writer, prepares and starts
 * the compute, lets observers prepare the basin, claims the shared run control, dispatches to a
 * simulation run, forecast or uncertainty analysis by run type, and then hands the results to the
 * observers. Cleanup always detaches and closes the log, deletes the log and output files after
 * success, and closes the analysis DSS file; release drops references once the member is done.
 */
package hms.model.ensemble;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.util.DataTimeUtil;
import hms.model.ComputeException;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.project.ComputeItem;
import hms.model.project.ComputeRun;
import hms.model.project.ControlRecord;
import hms.model.project.RunExecutor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class for an ensemble run.
 *
 */
public class EnsembleRun extends ComputeRun {
	private final String runName;
	private AnalysisSpecification context;
	/**
	 * The simulation, forecast or analysis whose name is looked up and computed in execute; its
	 * DSS file and run data are also passed to the observers.
	 */
	private ComputeItem member;
	/**
	 * Position of this member in the ensemble; it feeds the display-name suffix and is passed to
	 * the observers when results are stored.
	 */
	private int memberIndex;
	/**
	 * Cached suffix, where the empty string means not yet built; once built it never changes, so
	 * memberIndex must be set before the first getDisplayName call.
	 */
	private String indexSuffix;
	/**
	 * Cached log file name, empty until getLogFileName first builds it.
	 */
	private String logFileName;
	private List<EnsembleObserver> observers;
	private static final Logger logger = Logger.getLogger(EnsembleRun.class.getName());

	public EnsembleRun(Project project, AnalysisSpecification context, boolean completed) {
		super(project, context, completed);
		this.context = context;
		this.runName = context.getName();
		indexSuffix = "";
		logFileName = "";
	}

	@Override
	public String getDisplayName() {
		String displayName;

		try {
			// Building the suffix needs the member list, so a NullPointerException, for example
			// after release has cleared the context, falls back to an already cached suffix or to
			// the bare run name.
			displayName = runName + "-" + computeIndexSuffix();
		} catch (NullPointerException e) {
			if (indexSuffix != null && !indexSuffix.isEmpty()) {
				displayName = runName + "-" + indexSuffix;
			} else {
				displayName = runName;
			}

		}
		return displayName;
	}

	private String computeIndexSuffix() {
		if (indexSuffix.isEmpty()) {
			int numOfDigits;
			// Digit count of the member total: 12 members gives (int) log10(12) + 1 = 2, so index
			// 3 is formatted as "#03".
			numOfDigits = (int) Math.log10(context.getMembers().size()) + 1;

			var numberFormat = NumberFormat.getIntegerInstance();

			numberFormat.setMinimumIntegerDigits(numOfDigits);
			indexSuffix = "#" + numberFormat.format(memberIndex);
		}

		return indexSuffix;

	}

	private int getMemberIndex() {
		return memberIndex;
	}

	void setMemberIndex(int memberIndex) {
		this.memberIndex = memberIndex;
	}

	void setMember(ComputeItem member) {
		this.member = member;
	}

	void setObservers(List<EnsembleObserver> observers) {
		this.observers = observers;
	}

	private void notifyObservers(Basin b) {
		for (EnsembleObserver observer : observers) {
			observer.prepare(b);
		}

	}

	@Override
	public void setCompleted(boolean completed) {
		// intentionally does nothing
	}

	@Override
	protected void initialize() {
		// The control record belongs to the analysis and is shared by all its members, so a member
		// refuses to start while another active run is still running.
		var controlRecord = getRunControl();
		if (controlRecord.getActiveRun() != null) {
			if (controlRecord.getActiveRun().isRunning())
				throw new ComputeException();
		}
		controlRecord.setActiveRun(this);
		controlRecord.setRunState(1);
		setRunControl(controlRecord);
	}

	@Override
	public ControlRecord getRunControl() {
		return context.getRunControl();
	}

	/**
	 * this is the method doing the actual work
	 */
	@Override
	protected boolean execute() {
		var result = false;

		// The writer is attached to the message handler here and detached before being closed in
		// the finally block, so this compute's messages go to the member's log file.
		var outFile = createLogWriter();
		var simSummary = getMessageHandler();
		simSummary.setWriter(outFile);

		DataComparators.setRunFile(getRunFile());

		try {
			prepareCompute();
			setComputeMode(1);
			startCompute();

			// Observers prepare the basin before the time window is checked and set.
			notifyObservers(getBasin());
			validateTimeWindow(getStartTime(), getEndTime());
			setTimeWindow(getStartTime(), getEndTime());

			this.initialize();
			getRunControl().clearEndDate();
			var runType = context.getRunType();
			// Run types are matched against localized message strings, and a type matching none of
			// them leaves result false; forecast and uncertainty computes report success with a
			// return code of zero.
			if (runType.equals(Messages.getString("EnsembleAnalysis_RunType"))) {
				result = new RunExecutor(getProject()).compute(member.getName(), false);
			} else if (runType.equals(Messages.getString("EnsembleAnalysis_ForecastType"))) {
				result = getProject().getForecastManager().getForecast(member.getName()).compute(false) == 0;
			} else if (runType.equals(Messages.getString("EnsembleAnalysis_UncertaintyType"))) {
				result = getProject().getMonteCarloManager().getAnalysis(member.getName()).compute() == 0;
			}
			getRunControl().setEndDate();
			// Observers store results whenever no exception was thrown, even if result is false.
			runObservers(getBasin(), getMemberIndex());
		} catch (ComputeException ex) {
			getRunControl().setRunning(false);
			var currentTime = new HecTime(0);
			currentTime.setCurrent();
			reportError(15903, new Object[]{this.getDisplayName(), DataComparators.formatTime(currentTime, true)},
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setComputeSucceeded(false);
			if (ModelRegistry.isInitialized()) {
				ex.printStackTrace();
			}
			return false;
		} catch (OutOfMemoryError e) {
			getRunControl().setRunning(false);
			reportError(100, null, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			setComputeSucceeded(false);
			if (ModelRegistry.isInitialized()) {
				e.printStackTrace();
			}
			return false;
		} catch (Exception ex2) {
			var currentTime2 = new HecTime(0);
			currentTime2.setCurrent();
			reportError(15903, new Object[]{this.getDisplayName(), DataComparators.formatTime(currentTime2, true)},
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setComputeSucceeded(false);
			if (ModelRegistry.isInitialized()) {
				ex2.printStackTrace();
			}
			return false;
		} finally {
			finishCompute();
			simSummary.setWriter((PrintWriter) null);
			outFile.close();
			DataComparators.setComputeActive(false);
			// Log and output files are kept only when the member did not succeed.
			if (result) {
				deleteLogFile();
				deleteOutputFile();
			}
			// Close all open DSS files after calculations are complete.
			var cleanNameContainer = new stringContainer();
			HecDSSFileAccess.cleanDSSFileName(context.getDssFileName(), cleanNameContainer);
			HecDSSFileAccess.close(cleanNameContainer.toString(), true);
		}
		return result;
	}

	/**
	 * For each observer, passes the member DSS file, analysis DSS file, basin, index and member
	 * run data to storeMember, then stores the basin against the analysis DSS file.
	 */
	private void runObservers(Basin basin, int index) {
		for (EnsembleObserver observer : observers) {
			observer.storeMember(member.getDssFileName(), context.getDssFileName(), basin, index, member.getRunData());
			observer.storeBasin(basin, context.getDssFileName());
		}
	}

	/**
	 * Builds the name from the display name plus ".log" in the run directory and creates the file
	 * if needed; a failed creation or missing read or write permission is reported, but the name
	 * is cached and returned either way.
	 */
	private String getLogFileName() {
		if (logFileName.isEmpty()) {
			String file = DataTimeUtil.appendExtension(getDisplayName(), ".log");
			File test = new File(DataTimeUtil.joinPath(DataComparators.getRunDirectory(), file));
			if (!test.exists()) {
				try {
					test.createNewFile();
				} catch (IOException exception) {
					reportError(
							15904,
							new Object[]{file},
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
				}
			}
			if (!(test.canWrite() && test.canRead())) {
				reportError(
						15905,
						new Object[]{file},
						ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
			logFileName = file;
		}
		return logFileName;
	}

	private void deleteLogFile() {
		String fileName = getLogFileName();
		String filePath = DataTimeUtil.joinPath(DataComparators.getRunDirectory(), fileName);
		try {
			Files.deleteIfExists(Path.of(filePath));
		} catch (IOException e) {
			// Failures are reported as a note and logged rather than thrown, so the cleanup in
			// execute carries on.
			ErrorProcessor.notifyError(100061, new Object[]{filePath},
					ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			logger.log(Level.WARNING, e, e::getMessage);
		}
	}

	private void deleteOutputFile() {
		// The output file sits beside the run file, with its extension replaced by ".out".
		String fileName = DataTimeUtil.removeExtension(getRunFile()).concat(".out");
		try {
			Files.deleteIfExists(Path.of(fileName));
		} catch (IOException e) {
			ErrorProcessor.notifyError(100061, new Object[]{fileName},
					ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			logger.log(Level.WARNING, e, e::getMessage);
		}
	}


	/**
	 * Drops the analysis and the observers after the member finishes; getRunControl reads the
	 * context, so it must not be called after this.
	 */
	void release() {
		clearAttributes();
		context = null;
		observers = null;

		try {
			(getStatistics()).clear();
		} catch (NullPointerException e) {
			logger.log(Level.WARNING, e, e::getMessage);
		}
	}
}
