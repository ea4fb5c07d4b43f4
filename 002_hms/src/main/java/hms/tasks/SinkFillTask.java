package hms.tasks;

import hms.ErrorProcessor;
import hms.Messages;
import hms.core.TerrainStep;
import hms.core.gis.BasinProcessor;
import hms.gui.dialogs.ProgressDialog;
import hms.io.StopWatch;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.concurrent.Callable;

/**
 * Processes sink fill algorithms on a given basin model.
 */
public class SinkFillTask implements Callable {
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
	public SinkFillTask(Frame parentFrame) {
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
	 * Runs the sink fill algorithms for a given basin model
	 * 
	 * @return <code>Integer</code> status of run
	 */
	public Integer execute() throws Exception {
		try {
			if (basin == null) {
				// With no basin set, falls back to the selected basin and keeps it in the field,
				// so later runs reuse it.
				basin = ModelRegistry.getSelectedBasin();
			}
			if (basin == null) {
				return new Integer(-1);
			}
			
			ProgressDialog dialog = null;
			if (parentFrame != null) {
				dialog = new ProgressDialog(parentFrame, Messages.getString("SinkFill_Process_Title") + " [" + basin.getName() + "]", 
					Messages.getString("SinkFill_Process_Message"));
			} else if (parentDialog != null) {
				dialog = new ProgressDialog(parentDialog, Messages.getString("SinkFill_Process_Title") + " [" + basin.getName() + "]", 
					Messages.getString("SinkFill_Process_Message"));
			}
			
			// Without a parent window no dialog exists and -1 is returned before the model is
			// touched.
			if (dialog == null) {
				return new Integer(-1);
			}
			dialog.open();
			
			Basin basinModel = basin.getBasinModel();
			
			try {
			
				basinModel.getTerrainData().beginUpdate();
				
				BasinProcessor processor = new BasinProcessor();
				processor.setBasinModel(basinModel);
				
				// Process
				StopWatch stopWatch = new StopWatch("Preprocess Sinks");
				stopWatch.start();
				int sinkErrorInd = processor.fillSinks();
				// Both steps are marked complete only when fillSinks returns 0; execute still
				// returns 0 either way.
				if (sinkErrorInd == 0) {
					basinModel.getTerrainSteps().markComplete(TerrainStep.SINK_FILL);
					basinModel.getTerrainSteps().markComplete(TerrainStep.SINK_LOCATIONS);
				}
				Runtime rt = null;
				stopWatch.stop();
				stopWatch.printIfEnabled();
			
			} finally {
				basinModel.getTerrainData().endUpdate();
				// Released and closed on every path after getBasinModel, including exceptions.
				basin.release();
				dialog.close();
			}
			
			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		
		return new Integer(-1);
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
