package hms.tasks;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.core.BasinFiles;
import hms.core.gis.BasinProcessor;
import hms.gui.dialogs.ProgressDialog;
import hms.io.StopWatch;
import hms.model.basin.BasinFileManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;

/**
 * Delineates the subbasin elements of a basin.
 */
public class DelineateTask implements Callable {
	/** The parent frame for the progress dialog */
	private Frame parentFrame;
	
	/** The parent dialog for the progress dialog */
	private Dialog parentDialog;
	
	/** The basin model to delineate */
	private BasinModel basin;
	
	/** Parameter values for this delineation */
	private Map parameters;
	
	/** Flag for applying default values for the subbasin drainage threshold value */
	private boolean applyDefaults;
	
	
	/**
	 * Constructor
	 */
	public DelineateTask(Frame parentFrame) {
		this.parentFrame = parentFrame;
		this.parentDialog = null;
		this.basin = null;
		this.parameters = new HashMap();
		applyDefaults = true;
	}
	
	
	/**
	 * Sets the basin proxy model to delineate
	 */
	public void setBasin(BasinModel basin) {
		this.basin = basin;
	}
	
	
	/**
	 * Adds parameter values to use for the subbasin delineation
	 */
	public void addParameters(Map map) {
		// Null or empty maps are ignored; an entry whose key is already present replaces the
		// earlier value.
		if (map != null && map.size() > 0) {
			parameters.putAll(map);
		}
	}
	
	
	/**
	 * Delineates the subbasins for a given basin model
	 */
	public Integer execute() throws Exception {
		int errorInd = 0;
		ProgressDialog dialog = null;
		
		try {
			// Both a basin and a parent window are required; otherwise -1 is returned before the
			// model is touched.
			if (basin == null) {
				return new Integer(-1);
			}
			
			// Create the progress dialog for the parent frame or dialog
			if (parentFrame != null) {
				dialog = new ProgressDialog(parentFrame, Messages.getString("Delineate_Process_Title") + " [" + basin.getName() + "]", 
					Messages.getString("Delineate_Process_Message"));
			} else if (parentDialog != null) {
				dialog = new ProgressDialog(parentDialog, Messages.getString("Delineate_Process_Title") + " [" + basin.getName() + "]", 
					Messages.getString("Delineate_Process_Message"));
			}
			
			if (dialog == null) {
				return new Integer(-1);
			}
			dialog.open();
			
			Basin basinModel = basin.getBasinModel();
			// These are undone in reverse order in the finally block below, so updates, events and
			// the delineation edit are closed even if processing throws.
			basinModel.getTerrainData().beginUpdate();
			basinModel.suspendEvents();
			basinModel.getDelineation().beginEdit();
			
			try {
			
				// Apply the default subbasin threshold value
				if (applyDefaults) {
					// The constructor sets applyDefaults to true, so the stored delineation
					// threshold is always copied onto the model before processing.
					basinModel.setSubbasinThreshold(basinModel.getDelineation().getSubbasinThreshold());
				}
				
				basinModel.getTerrainData().clear();
				BasinProcessor processor = new BasinProcessor();
				processor.setBasinModel(basinModel);
				
				// Process the basin model elements
				StopWatch stopWatch = new StopWatch("Delineate Elements");
				stopWatch.start();
				processor.delineate();
				BasinFileManager fileManager = basinModel.getFileManager();
				if (fileManager.isAvailable()) {
					fileManager.setLayerName("subbasin2d");
					DataSource subbasinDS = fileManager.openDataSource(false);
					
					try {
						errorInd = BasinFiles.delineateSubbasins(basin, subbasinDS, parameters);
					} finally {
						// Releases the native GDAL data source once the subbasins are written.
						subbasinDS.delete();
					}
				}
				stopWatch.stop();
				stopWatch.printIfEnabled();
				
			} finally {
				basinModel.getDelineation().endEdit();
				basinModel.getDelineation().save();
				basinModel.resumeEvents();
				basinModel.getTerrainData().endUpdate();
				// The proxy is released on every path that reached getBasinModel.
				basin.release();
			}
			
			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		} finally {
			// This finally block runs on every exit, including the early returns, so the map
			// refresh below is always queued.
			if (dialog != null) {
				dialog.close();
			}
			if (errorInd == 0) {
				ErrorProcessor.notifyError(Messages.getString("Delineate_Failed"), ErrorLevel.ERROR, ErrorDestination.POPUP);
			}
			
			// Refresh the map on the EDT
			SwingUtilities.invokeLater(new MapRefreshTask(this));
		}
		
		return new Integer(-1);
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
