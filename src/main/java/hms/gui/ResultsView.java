package hms.gui;

/**
 * A window showing results of a compute: it redraws itself when the compute's results change.
 * updateLater schedules the redraw on the event dispatch thread; refreshDialog asks for it now.
 */
public interface ResultsView {

    void updateLater();

    void refreshDialog();
}
