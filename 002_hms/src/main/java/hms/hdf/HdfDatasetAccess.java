/*
 * Reads and writes the data of one HDF5 dataset, either whole as an int array or as bands of rows
 * of a two-dimensional dataset. Every operation runs through the inherited perform, which opens
 * the owning file and then the dataset around the action and serializes it on the file path.
 * Errors inside an action are thrown as HdfException or logged, and perform turns them into a null
 * result, which the boolean methods report as false.
 */
package hms.hdf;

import hdf.object.Dataset;
import hdf.object.h5.H5File;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HdfDatasetAccess extends HdfObject {

    private static final Logger LOG = Logger.getLogger(HdfDatasetAccess.class.getName());

    HdfDatasetAccess(Dataset dataset, H5File file, HdfFile owner, boolean keepOpen) {
        super(dataset, file, owner, keepOpen);
    }

    public boolean writeInts(int[] values) {
        // A failed write throws HdfException, which perform logs and turns into null, so the
        // method returns false.
        Boolean result = (Boolean)perform( () -> {
            try {
                ((Dataset)getObject()).write(values);
            }
            catch (Exception ex) {
                throw new HdfException("Unable to write data into dataset: " + ((Dataset)getObject()).getName(), ex);
            }

            return true;
        });

        return result != null && result;
    }

    public int[] readInts() {
        return (int[])perform(() -> {
            int[] result = null;
            Object o = null;

            try {
                o = ((Dataset)getObject()).read();
            }
            catch (OutOfMemoryError | Exception ex) {
                LOG.log(Level.SEVERE, "Unable to read dataset as integer array", ex);
            }

            if (o instanceof int[]) {
                result = (int[])o;
            }
            else {
                LOG.log(Level.SEVERE, "Unable to read dataset as integer array");
            }


            return result;
        });
    }

    public double[] readRow(long row, String name) {

        return (double[])perform( () -> {
            // The selection must be set before read, because read uses whatever selection the
            // dataset holds.
            selectRange(row, row);
            try {
                Object data = ((Dataset)getObject()).read();
                if (data instanceof double[]) {
                    return (double[])data;
                }
            }
            catch (Exception ex) {
                throw new HdfException("Unabled to write variable " + name, ex);
            }

            return null;
        });
    }

    public double[] readRows(long startRow, long endRow, String name) {
        return (double[])perform( () -> {
            selectRange(startRow, endRow);
            try {
                Object data = ((Dataset)getObject()).read();
                if (data instanceof double[]) {
                    return (double[])data;
                }
            }
            catch (Exception ex) {
                throw new HdfException("Unabled to read variable " + name, ex);
            }

            return null;
        });
    }

    // Selects the full-width rows startRow..endRow (inclusive) of a 2-D dataset
    private void selectRange(long startRow, long endRow) {
      ((Dataset)getObject()).init();

        // The arrays fetched after init are edited in place; selectRange returns nothing, so those
        // edits are what the next read or write uses.
        long[] startDims = ((Dataset)getObject()).getStartDims();
        long[] stride  = ((Dataset)getObject()).getStride();
        long[] selectedDims  = ((Dataset)getObject()).getSelectedDims() ;

        startDims[0] = startRow;
        startDims[1] = 0;

        // Example: startRow 10 and endRow 14 select 5 rows starting at row 10, each spanning every
        // column.
        selectedDims[0] = endRow - startRow + 1;
        selectedDims[1] = ((Dataset)getObject()).getDims()[1];

        stride[0] = 1;
        stride[1] = 1;
    }

    public boolean writeRows(long startRow, long endRow, String name, double[][] values) {

        Boolean result = (Boolean)perform( () -> {

            selectRange(startRow, endRow);

            try {
                ((Dataset) getObject()).write(values);
            }
            catch (Exception ex) {
                throw new HdfException("Unabled to write variable " + name, ex);
            }

            return true;
        });

        return result != null && result;
    }
}
