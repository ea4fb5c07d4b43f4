package hms.gui;

/**
 * A basin table or data source window of 001 (BasinFrame, DataSourceDialog): a view with its own
 * window (getComponent) that remembers where it was and how large (see ViewWindow), and that the
 * dialog manager closes with the basin or project.
 */
public interface ComponentProvider extends ViewWindow {
}
