package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.ParameterKind;
import hms.core.TerrainStep;
import hms.core.gis.BasinProcessor;
import hms.gui.dialogs.ProgressDialog;
import hms.io.StopWatch;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/**
 * Identifies stream locations for a given basin model.
 */
public class IdentifyStreamsTask implements Callable {
	/** The parent frame for the progress dialog */
	private Frame parentFrame;
	
	/** The parent dialog for the progress dialog */
	private Dialog parentDialog;
	
	/** The basin model for the operation */
	private BasinModel basin;
	
	
	/**
	 * Constructor
	 * 
	 * @param parentFrame <code>Frame</code> parent frame
	 */
	public IdentifyStreamsTask(Frame parentFrame) {
		this.parentFrame = parentFrame;
		this.parentDialog = null;
		this.basin = null;
	}
	
	
	/**
	 * Sets the basin proxy model to process
	 * 
	 * @param basin <code>BasinModel</code> basin model object
	 */
	public void setBasin(BasinModel basin) {
		this.basin = basin;
	}
	
	
	/**
	 * Identifies stream locations for a given basin model
	 * 
	 * @return <code>Integer</code> status of run
	 */
	public Integer execute() throws Exception {
		// The selected basin is not used as a fallback here; with no basin set, -1 is returned.
		if (basin == null) {
			return new Integer(-1);
		}
		
		Basin basinModel = basin.getBasinModel();
		boolean cancelled = false;
		ProgressDialog dialog = null;
		
		try {
			basinModel.getTerrainData().beginUpdate();
			
			String basinDirectory = basinModel.getFileManager().getDirectory();
			BasinProcessor processor = new BasinProcessor();
			
			
			// Stream Threshold Dialog
			ParamRange modelEvent = basinModel.getTerrainData().getStreamThreshold();
			ParamRange streamThresholdEvent = new ParamRange(ParameterKind.STREAM_THRESHOLD, 2);
			// A stored threshold wins; otherwise the default computed from the basin directory is
			// used.
			if (modelEvent.hasValue()) {
				streamThresholdEvent.setQuantity(modelEvent.getQuantity());
			} else {
				double treshold = processor.getDefaultStreamThreshold(basinDirectory);
				// getDefaultStreamThreshold returns -Float.MAX_VALUE when it has no default, and
				// 1.0 is used instead.
				if (treshold == -Float.MAX_VALUE) {
					treshold = 1.0;
				}
				streamThresholdEvent.parse(String.valueOf(treshold));
			}
			
			String dialogMessage = null;
			// Unit system 1 is the US customary system
			if (basinModel.getUnitSystem() == 1) {
				dialogMessage = Messages.getString("IdStreams_QuestionUS");
				
				if (streamThresholdEvent.hasValue()) {
					// Converted only when a value is present, so the dialog shows the threshold in
					// the model's unit system.
					streamThresholdEvent.convertUnits(1);
				}
			} else {
				dialogMessage = Messages.getString("IdStreams_QuestionSI");
			}
			
			String initialValue = streamThresholdEvent.toString();
			Object inputValue = JOptionPane.showInputDialog(Hms.hmsFrame(), dialogMessage, Messages.getString("IdStreams_QuestionTitle"), 
				JOptionPane.QUESTION_MESSAGE, null, null, initialValue);
			
			// Cancel gives null and an empty entry gives ""; both return -1 before anything is
			// stored, so the finally block ends the update without telling of a basin change.
			if (inputValue == null || ((String) inputValue).length() == 0) {
				cancelled = true;
				return new Integer(-1);
			}
			
			streamThresholdEvent.parse((String) inputValue);
			// Kept in KM2, the units identifyStreams takes and the dialog converts from.
			streamThresholdEvent.convertUnits(2);
			// The parsed threshold is stored before processing and read back below, so the stored
			// value is what identifyStreams receives.
			basinModel.getTerrainData().setStreamThreshold(streamThresholdEvent.copyQuantity());
			
			
			// Perform stream identification
			if (parentFrame != null) {
				dialog = new ProgressDialog(parentFrame, Messages.getString("IdStreams_Process_Title") + " [" + basin.getName() + "]", 
					Messages.getString("IdStreams_Process_Message"));
			} else if (parentDialog != null) {
				dialog = new ProgressDialog(parentDialog, Messages.getString("IdStreams_Process_Title") + " [" + basin.getName() + "]", 
					Messages.getString("IdStreams_Process_Message"));
			}
			
			if (dialog == null) {
				return new Integer(-1);
			}
			dialog.open();
			
			double streamThreshold = basinModel.getTerrainData().getStreamThreshold().getQuantity().value();
			
			StopWatch stopWatch = new StopWatch("Identify Streams");
			stopWatch.start();
			int streamErrorInd = processor.identifyStreams(streamThreshold, basinDirectory);
			// STREAMS is marked complete only when identifyStreams returns 0; execute returns 0
			// either way.
			if (streamErrorInd == 0) {
				basinModel.getTerrainSteps().markComplete(TerrainStep.STREAMS);
			}
			stopWatch.stop();
			stopWatch.printIfEnabled();
			
			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		} finally {
			// Covers every exit after the null check; the cancelled dialog changed nothing.
			if (dialog != null) {
				dialog.close();
			}
			if (cancelled) {
				basinModel.resumeEvents();
			} else {
				basinModel.getTerrainData().endUpdate();
			}
			basin.release();
		}
		
		return new Integer(-1);
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
