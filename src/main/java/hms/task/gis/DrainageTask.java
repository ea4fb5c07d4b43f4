/*
 * Runs as a callable that first needs setBasin: it shows a progress dialog when it has a frame,
 * hands the basin's model to a BasinProcessor, and returns that processor's result, or -1 when
 * there is no basin or something fails.
 */
package hms.task.gis;

import hms.ErrorProcessor;
import hms.Messages;
import hms.core.gis.BasinProcessor;
import hms.gui.dialogs.ProgressDialog;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataComparators;

import java.awt.Frame;
import java.io.File;
import java.util.concurrent.Callable;

/**
 * Processes the drainage of a basin: the flow direction and flow accumulation grids of its
 * terrain, the accumulation written as the basin's drainage file (data directory, basin name,
 * DataComparators.getDrainageFileName()).
 */
public class DrainageTask implements Callable<Integer>
{
	private final Frame parentFrame;

	private BasinModel basin;

	public DrainageTask( Frame parentFrame )
	{
		this.parentFrame = parentFrame;
	}

	public void setBasin( BasinModel basin )
	{
		this.basin = basin;
	}

	@Override
	public Integer call() throws Exception
	{
		// Without setBasin, returns before any dialog opens.
		if ( basin == null )
			return -1;
		ProgressDialog dialog = null;
		try
		{
			if ( parentFrame != null )
			{
				dialog = new ProgressDialog( parentFrame, Messages.get( "GS_ProcessDrainage_L" ) + " [" + basin.getName() + "]", basin.getName() );
				dialog.open();
			}
			Basin basinModel = basin.getModel();
			try
			{
				BasinProcessor processor = new BasinProcessor();
				processor.setBasinModel( basinModel );
				String output = DataComparators.getDataDirectory() + File.separator + basin.getName()
					+ File.separator + DataComparators.getDrainageFileName();
				return processor.processDrainage( output );
			}
			finally
			{
				// Runs before the outer catch, so the basin is released even when processDrainage
				// throws.
				basin.release();
			}
		}
		catch ( Throwable t )
		{
			// Any failure, opening the dialog included, is reported and ends in -1.
			ErrorProcessor.notifyError( t );
		}
		finally
		{
			// Null when there is no frame or the dialog's construction threw.
			if ( dialog != null )
				dialog.close();
		}
		return -1;
	}
}
