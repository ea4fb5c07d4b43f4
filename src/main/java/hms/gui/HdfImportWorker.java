package hms.gui;

import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import hms.ErrorProcessor;

/**
 * Runs the HDF import wizard's import (HdfImportDialog.importMesh) off the event thread while the
 * wizard's modal progress dialog is up, and closes that dialog when the import ends. A failure of
 * the import is reported.
 */
class HdfImportWorker extends SwingWorker<Void, Void>
{
    private final HdfImportDialog wizard;
    private final JDialog progress;

    HdfImportWorker( HdfImportDialog wizard, JDialog progress )
    {
	this.wizard = wizard;
	this.progress = progress;
    }

    @Override
    protected Void doInBackground()
    {
	wizard.importMesh();
	return null;
    }

    @Override
    protected void done()
    {
	progress.dispose();
	try
	{
	    get();
	}
	catch ( InterruptedException e )
	{
	    Thread.currentThread().interrupt();
	}
	catch ( ExecutionException e )
	{
	    ErrorProcessor.notifyError( e.getCause() );
	}
    }
}
