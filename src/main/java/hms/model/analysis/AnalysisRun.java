package hms.model.analysis;

import hec.heclib.util.HecTime;

import java.time.LocalDateTime;

import org.jdom.Element;

/**
 * One event run of an analysis whose results are kept as a file in the project's results folder:
 * its name and folder, the project's directory, when it was computed and the time window it
 * computed; writeXml adds the run's own settings to the results file.
 */
public interface AnalysisRun {

    String getName();

    String getFolderName();

    String getProjectDirectory();

    LocalDateTime getExecutionTime();

    HecTime getStartTime();

    HecTime getEndTime();

    void writeXml(Element root);
}
