package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.data.DataContext;
import hms.model.data.DataGage;
import hms.model.met.MetDataset;
import hms.model.project.Project2;

/**
 * A subbasin precipitation computation whose depths come from a gage-like series (a gage's
 * record, or values held in memory): the subclass makes the series and reads its values for a
 * time window, and the computation takes them into the subbasin's series when the run is
 * prepared.
 */
abstract class SeriesPrecipMethod extends Computation {

    /** The data of the met model the computation works in. */
    private final DataContext data;

    SeriesPrecipMethod(int index, MetDataset dataset, DataContext data) {
        super(index, dataset);
        this.data = data;
    }

    SeriesPrecipMethod(SeriesPrecipMethod source, MetDataset dataset, DataContext data) {
        super(source, dataset);
        this.data = data;
    }

    DataContext getDataContext() {
        return data;
    }

    /** The series the values come from; loading tells that the met model is being read. */
    abstract DataGage createDataSet(boolean loading);

    /** The values of the named series from start to end (tabular: as stored, not per step). */
    abstract double[] getValues(String name, HecTime start, HecTime end, boolean tabular);

    /** Renames the series. */
    abstract void setName(String newName);

    /** Readies the series for the run and takes the run window's values into it. */
    @Override
    public void prepare() {
        super.prepare();
        Project2 run = getProject();
        if (run != null) {
            double[] values = getValues(getName(), run.getStartTime(), run.getEndTime(), false);
            if (values != null) {
                getOutput().setValues(values);
            }
        }
    }
}
