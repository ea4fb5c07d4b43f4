// STAND-IN for an outside interface (hec.model.UserInterface), written from the project's own code
// (hms.gui.actions2.MainFrame implements it): the callbacks a compute engine reports through.
package hec.model;

/**
 * Messages, progress and cancellation of a computation.
 */
public interface UserInterface {

    void printMessage(String message);

    void printStatus(String status);

    void printWarningMessage(String message);

    void printErrorMessage(String message);

    void setProgress(int percent);

    void computeComplete();

    boolean isCanceled();
}
