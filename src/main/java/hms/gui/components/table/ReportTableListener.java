package hms.gui.components.table;

/**
 * A table panel that can be printed or saved as a report: it names the report's title and the
 * file name offered when the report is saved.
 */
public interface ReportTableListener {

    String getTitle();

    String getDefaultFileName();
}
