/*
 * Precipitation method that supplies no precipitation. It reports itself as neither spatial nor
 * gridded, ignores data specs, and creates or copies NonePrecipRecord computations. A new record
 * takes this method's id and default time, while a copy takes the target dataset's time window.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.data.DataSet;
import hms.model.data.DataContext;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;

/**
 * Class implementing no Precipitation method.
 * 
 */
public class NonePrecipModel extends BasePrecipMethod {

	NonePrecipModel(MetModel model) {
		super(model);
	}

	@Override
	public PrecipMethod getPrecipType() {
		return PrecipMethod.NONE_PRECIP;
	}

	@Override
	public boolean isSpatial() {
		return false;
	}

	@Override
	public boolean isGridded() {
		return false;
	}

	@Override
	public synchronized Computation createModel(MetDataset owner) {
		NonePrecipRecord zeroRecord = new NonePrecipRecord(getId(), owner);
		zeroRecord.setTime(getDefaultTime());
		return zeroRecord;
	}

	public synchronized Computation copyModel(Computation source, MetDataset target) {
		NonePrecipRecord zeroRecord = new NonePrecipRecord((NonePrecipRecord) source, target);
		zeroRecord.setTimeWindow(target.getTimeWindow());
		return zeroRecord;
	}

	@Override
	public Computation copyModel(Computation source, MetDataset target, DataContext context) {
		// The data context is not used; copying is the same as the two-argument form.
		return copyModel(source, target);
	}

	@Override
	public void setDataSpec(DataSet dataset) {
	}

	@Override
	public HecTime getDefaultTime() {
		return new HecTime(10);
	}

}
