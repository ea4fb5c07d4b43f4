package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * The control of a run as the met methods read it: the start and end of its time window and its
 * time interval in minutes. The run's window (Project2) is one.
 */
public interface RunControl {

	HecTime getStartTime();

	HecTime getEndTime();

	int getIntervalMinutes();
}
