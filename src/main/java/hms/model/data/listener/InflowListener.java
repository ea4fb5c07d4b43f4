package hms.model.data.listener;

/** Told of the values an inflow boundary series computed (InflowSeriesBoundary). */
public interface InflowListener {
	void onValues(double[] values);
}
