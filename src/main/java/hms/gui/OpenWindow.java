package hms.gui;

/**
 * A window a dialog opened and closes again with it (the result windows of the forecast
 * calibration dialog).
 */
public interface OpenWindow {

    void open();

    void close();
}
