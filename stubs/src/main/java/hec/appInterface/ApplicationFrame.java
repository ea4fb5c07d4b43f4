// STAND-IN for an outside interface (hec.appInterface.ApplicationFrame), written from the
// project's own code: the main window declares that it is an application's frame. No members are
// called through it.
package hec.appInterface;

/**
 * Marks the main window of an application.
 */
public interface ApplicationFrame {
}
