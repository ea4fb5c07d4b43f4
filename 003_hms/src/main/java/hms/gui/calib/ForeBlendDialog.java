package hms.gui.calib;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.BaseDialog;
import hms.gui.BasinPanel;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.forecast.ForecastEntry;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog listing each blend target along with the blend method used, two values and whether it
 * is enabled.
 *
 */
public class ForeBlendDialog extends BaseDialog implements ActionListener {

  /**
   * Package-private so DialogContentBuilder can fill these in and the listener tasks can reach
   * them.
   */
  ForeBlendPanel panel;
  JButton applyButton;
  JButton closeButton;

  /**
   * Set only when DialogContentBuilder runs; releaseResources releases it and sets it to null.
   */
  protected BasinPanel basinPanel;
  BasinModel basin;

  private ComputeListener computeListener;
  private ProjectChangeListener projectListener;
  private DialogCloseListener dialogCloser;

  /**
   * Creates an instance of this class
   *
   * @param owner parent Frame
   * @param project reference an HMS project
   * @param entry forecast project concerned
   */
  public ForeBlendDialog(Frame owner, Project project, ForecastEntry entry) {
    super(owner);
    initialize(entry);
    // Centering is then overridden with a fixed offset of 310, 150 from the owner's top-left
    // corner.
    setLocationRelativeTo(getParent());
    Point point = getParent().getLocation();
    setLocation(new Point(point.x + 310, point.y + 150));
  }

  /**
   * Creates an instance of this class
   *
   * @param owner parent Dialog
   * @param project reference an HMS project
   * @param entry forecast project concerned
   */
  public ForeBlendDialog(Dialog owner, Project project, ForecastEntry entry) {
    super(owner);
    initialize(entry);
    setLocationRelativeTo(getParent());
    Point point = (getParent()).getLocation();
    setLocation(new Point(point.x + 310, point.y + 150));
  }

  /**
   * Creates and instance of this class
   *
   * @param project reference an HMS project
   * @param entry forecast project concerned
   */
  public ForeBlendDialog(Project project, ForecastEntry entry) {
    // With no owner, the dialog is placed by the main frame if there is one; otherwise it is
    // centered on the screen.
    initialize(entry);
    MainFrame hmsProjFrame = Hms.hmsFrame();
    if (hmsProjFrame == null) {
      setLocationRelativeTo(null);
      Point point = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
      // Uses the 720 x 400 size set in initialize. For example, a screen center of (960, 540)
      // gives a top-left corner of (600, 340).
      setLocation(new Point(point.x - (getSize()).width / 2, point.y - (getSize()).height / 2));
    } else {
      setLocationRelativeTo(hmsProjFrame);
      Point point = Hms.hmsFrame().getLocation();
      setLocation((new Point(point.x + 310, point.y + 150)));
    }
  }

  /* Performs needed initialization */
  private void initialize(ForecastEntry entry) {
    computeListener = new ComputeListener(this, this);
    projectListener = new ProjectChangeListener(this, this, Hms.hmsEngine());
    dialogCloser = new DialogCloseListener(this, this, entry);
    panel = new ForeBlendPanel(entry);
    // Without this mask, processWindowEvent never sees WINDOW_CLOSING, and the close prompt would
    // be skipped.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setTitle(buildTitle());
    setIconImage(IconResources.getIcon("PROG_16").getImage());
    setSize(720, 400);
    setResizable(true);
    // The basin is looked up by the entry's basin name. It is shown later in basinPanel.
    basin = ModelRegistry.getInstance().getBasinProxy(entry.getBasinName());
  }

  private String buildTitle() {
    return Messages.getString("ForeBlend_Title").concat(" [" + panel.getProjectName() + "]");
  }

  /**
   * Refreshes the dialog title.
   */
  protected void refreshTitle() {
    String title = buildTitle();
    // The title is built now, and setting it is queued on the event thread.
    SwingUtilities.invokeLater(new TitleUpdater(this, title));
  }

  /**
   * Closes the dialog.
   * @param isUserAction whether user initiated
   */
  public void close(boolean isUserAction) {
    // Only a close started by the user with pending changes asks first. YES applies the changes
    // and NO discards them. Closes passed false drop pending changes without asking.
    if (isUserAction && panel.hasPendingChanges()
        && JOptionPane.showConfirmDialog(this,
            Messages.getString("ForeBlend_Close_Warning"), panel.getProjectName(),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
      apply();
    }

    // Order: hide, tell the dialog manager, detach all listeners, then dispose.
    setVisible(false);
    Hms.hmsDialogManager().dialogClosed();
    releaseResources();
    dispose();
  }

  /**
   * Saves changes to the model.
   */
  public void apply() {
    panel.applyChanges();
  }

  /*
   * Frees resources allocated by this class.
    */
  private void releaseResources() {
    // Each listener is set to null after it is detached, so a second release skips it.
    if (basinPanel != null) {
      basinPanel.release();
      basinPanel = null;
    }

    panel.detachListener();

    if (computeListener != null) {
      computeListener.detach();
      computeListener = null;
    }

    if (projectListener != null) {
      projectListener.detach();
      projectListener = null;
    }

    if (dialogCloser != null) {
      dialogCloser.detach();
      dialogCloser = null;
    }
  }

  /**
   * Builds the dialog contents and shows the dialog.
   */
  public void showDialog() {
    // The contents are built later on the event thread. Until then, the buttons, the table and
    // basinPanel do not exist.
    SwingUtilities.invokeLater(new DialogContentBuilder(this, this));
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // These command strings must match the ones DialogContentBuilder sets on the buttons.
    if ((event.getActionCommand()).compareTo("apply") == 0) {
      apply();
    } else if ((event.getActionCommand()).compareTo("close") == 0) {
      close(true);
    }
  }

  @Override
  public void processWindowEvent(WindowEvent event) {
    // Closing from the window frame goes through close(true), so the user gets the same
    // pending-changes prompt.
    if ((event.getID()) == WindowEvent.WINDOW_CLOSING) {
      close(true);
    } else {
      super.processWindowEvent(event);
    }
  }
}
