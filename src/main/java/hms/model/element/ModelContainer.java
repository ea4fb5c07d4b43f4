package hms.model.element;

import hec.heclib.util.HecTime;

/**
 * What a basin compute reports to while it runs: the status line and progress shown to the user,
 * and the results written out at the end of each time step (setTime names the step just finished,
 * flush writes what was gathered for it).
 */
public interface ModelContainer {

    void setStatusText(String text);

    void setProgress(int percent);

    void setTime(HecTime time);

    void flush();
}
