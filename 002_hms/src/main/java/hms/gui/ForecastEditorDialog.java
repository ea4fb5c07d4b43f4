/*
 * Provides a resizable window for editing one forecast record's settings and states in two tables.
 * The constructor creates the tab helpers, sizes the window from the main frame's split pane and
 * places it. initTabsLater then builds the content on the event thread through
 * ForecastEditorBuilder, which assigns tabs, forecastTable and stateTable. saveChanges,
 * closeWindow and releaseResources dereference those tables, so they must run only after that
 * build.
 */
package hms.gui;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.ModelEvent;
import hms.gui.actions2.MainFrame;
import hms.gui.editor.ForecastTable;
import hms.gui.editor.StateTable;
import hms.model.ProjectManager;
import hms.model.forecast.DataRecord;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ForecastEditorDialog extends BaseWindow {
  DataRecord        project;
  private VariablesTab variablesTab;
  private StatesTab    statesTab;
  private MainTab      mainTab;

  /**
   * These package-private fields are assigned by ForecastEditorBuilder, not in this class's
   * constructor.
   */
  JTabbedPane           tabs;
  ForecastTable         forecastTable;
  StateTable            stateTable;

  public ForecastEditorDialog(DataRecord project, Point location) {
    super();

    this.project = project;
    ProjectManager hmsEngine = Hms.hmsEngine();

    // Create tab panes.
    statesTab = new StatesTab(this, this, hmsEngine);
    variablesTab = new VariablesTab(this, this);
    mainTab = new MainTab(this, this, this.project);

    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setTitle(buildTitle());
    setIconImage(IconResources.get("PROG_16").getImage());

    // Without a main frame the catch adds defaults, giving 343 by 393.
    int width = 28;
    int height = 53;

    try {
      width += Hms.hmsFrame().getSplitPane().getWidth();
      height += Hms.hmsFrame().getSplitPane().getBottomComponent().getHeight();
    } catch(NullPointerException x) {
      width  += 315;
      height += 340;
    }

    setSize(new Dimension(width, height));
    setResizable(true);

    if (location != null) {
      setLocation(location);
    } else {
      MainFrame hmsFrame = Hms.hmsFrame();
      if (hmsFrame == null) {
        setLocationRelativeTo(null);

        // The window is centred on the screen: with centre (960, 540) and size 343 by 393 it lands
        // at (789, 344).
        Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        this.setLocation(new Point(p.x - getSize().width / 2, p.y - getSize().height / 2));
      } else {
        setLocationRelativeTo(hmsFrame);
        location = Hms.hmsFrame().getLocation();
        // The window is offset from the main frame's corner: a frame at (100, 50) puts it at (410,
        // 200).
        setLocation(new Point(location.x + 310, location.y + 150));
      }
    }
  }

  /**
   * The null checks let each tab be closed only once. The tables are released without checks, so
   * this needs the builder to have run.
   */
  public void releaseResources() {
    if (variablesTab != null) {
      variablesTab.close();
      variablesTab = null;
    }

    if (statesTab != null) {
      statesTab.close();
      statesTab = null;
    }

    if (mainTab != null) {
      mainTab.close();
      mainTab = null;
    }

    forecastTable.release();
    stateTable.release();

    project = null;
  }

  public void initTabsLater() {
    SwingUtilities.invokeLater(new ForecastEditorBuilder(this));
  }

  public void saveChanges() {
    // Pending cell edits are committed before applying, so a value still being typed is included
    // in the save.
    forecastTable.commitEdits();
    forecastTable.applyChanges();

    stateTable.commitEdits();
    stateTable.applyChanges();
  }

  public void closeWindow(boolean saveChanges) {
    if (saveChanges) {
      // Asks only when saving is requested and a table has changes. Answering No still closes the
      // window and drops the edits.
      if (forecastTable.isModified(ModelEvent.CHANGED) ||
          stateTable.isModified(ModelEvent.CHANGED)) {
        int response = JOptionPane.showConfirmDialog(this,
            Messages.get("ForecastEditor_Close_Warning"),
            project.getName(),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (response == JOptionPane.YES_OPTION) saveChanges();
      }
    }

    setVisible(false);
    Hms.hmsDialogManager().forecastEditorClosed();

    releaseResources();
    dispose();
  }

  protected void updateTitle() {
    String title = buildTitle();
    // The title is built here and handed to TitleUpdater on the event thread.
    SwingUtilities.invokeLater(new TitleUpdater(this, title));
  }

  private String buildTitle() {
    // A record named "Spring" gives the localized title followed by " [Spring]".
    return Messages.get("ForecastEditor_Title").concat(" [" + project.getName() + "]");
  }

  @Override
  public void processWindowEvent(WindowEvent event) {
    // The close box closes without the save prompt, dropping any unsaved edits.
    if (event.getID() == WindowEvent.WINDOW_CLOSING) closeWindow(false);
    else super.processWindowEvent(event);
  }
}
