/*
 * Opens the data-source view as a single window. If a visible frame whose title contains the
 * view's title already exists, that frame is brought to the front and construction stops early.
 * Otherwise the constructor builds a frame with a filter panel, the DataSourceTable in a scroll
 * pane with a double-height header, and Apply and Close buttons; it registers with the dialog
 * manager and places the frame at a saved position or offset from the main window. Apply commits
 * the table's edits and saves the project and the settings. Closing the window or a change of
 * project leads to closeDialog, which detaches the project observer and unregisters the dialog.
 */
package hms.gui.datasource;

import hms.IconResources;
import hms.Hms;
import hms.Messages;
import hms.gui.ColumnStyler;
import hms.gui.ComponentProvider;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.data.ModelRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class DataSourceDialog extends JFrame implements ComponentProvider, ColumnStyler {

    private Project project;
    /**
     * The window that is actually shown. getComponent and setTitle act on this frame rather than
     * on this JFrame object.
     */
    private JFrame frame;
    private DataSourceTable tablePanel;
    private ProjectObserver projectListener;

    /**
     * Method to display the dialog box.
     */
    public DataSourceDialog(Project project) {
        
        // Bring an already-open instance to front instead
        if ( focusExistingWindow() )
            return;
        
        // This point is reached only when no open view was found; after the early return every
        // field stays null.
        this.project = project;

        // Add a project listener
        projectListener = new ProjectChangeListener(this,
            Hms.hmsEngine());
        
        tablePanel = new DataSourceTable(project);
        
        frame = new JFrame();
        FilterPanel filterPanel = new FilterPanel(tablePanel);
        JPanel filterPanel2 = new JPanel();
        filterPanel2.add(filterPanel);
        
        JPanel filterPanel3 = new JPanel(new BorderLayout());
        filterPanel3.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
        filterPanel3.add(filterPanel2, BorderLayout.WEST);

        JButton applyButton = new JButton(Messages.getString("Global_Apply"));
        applyButton.setToolTipText(Messages.getString("Global_Apply_TT"));
        applyButton.setEnabled(true);
        // Apply saves without closing the window, then invalidates and repaints the frame.
        applyButton.addActionListener(e -> {
            saveProject();
            frame.invalidate();
            frame.repaint();
        });

        JButton button = new JButton(Messages.getString("Global_Close"));
        button.setToolTipText(Messages.getString("Global_Close_TT"));
        button.setEnabled(true);
        button.addActionListener(e -> {
            // Close sends a WINDOW_CLOSING event, so CloseListener runs the same close path as the
            // title-bar button. The dispose is queued on the event thread so it runs after that
            // event has been handled.
            frame.dispatchEvent(new WindowEvent(frame,
                WindowEvent.WINDOW_CLOSING));
            SwingUtilities.invokeLater(frame::dispose);
        });


        // Panel for the two buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        // The glue pushes both buttons to the right edge, with a fixed 10-pixel gap between them.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(applyButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(button);
        
        // Panel holding the buttons at the bottom
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        
        JScrollPane scrollable = new JScrollPane(tablePanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // HeaderViewport makes the table's column header twice its normal height.
        scrollable.setColumnHeader(new HeaderViewport(this));
        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.PAGE_AXIS));
        center.add(scrollable);
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container contentPane = frame.getContentPane();
        contentPane.add(filterPanel3, BorderLayout.PAGE_START);
        contentPane.add(center, BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.PAGE_END);
        // updateBounds runs on every move and resize of the frame.
        frame.addComponentListener(new ResizeListener(this));

        // Let the Dialog Manager know about this dialog
        Hms.hmsDialogManager().register(this);

        frame.addWindowListener(new CloseListener(this));
        
        // Set a location if there is one saved
        Point initLocation = getSavedLocation();
        // A saved location takes priority. Without one, the window opens 225 pixels right of and
        // 150 pixels below the main frame's corner; a main frame at (100, 50) places it at (325,
        // 200).
        if (initLocation != null) {
            frame.setLocation(initLocation);
        }
        else {
            Point loc = Hms.hmsFrame().getLocation();
            frame.setLocation(loc.x+225, loc.y+150);
        }
        
        // Set size
        Dimension initSize = getSavedSize();
        // Only a saved size is applied; without one, pack uses the layout's preferred size.
        if (initSize != null) {
            frame.setPreferredSize(initSize);
        }
        
        // Set other properties
        String title = Messages.getString("DataSourceViewTitle");
        frame.setTitle(title);
        frame.setIconImage(IconResources.getIcon("PROG_16").getImage());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // pack runs after the preferred size is set so that the saved size takes effect, and
        // before the frame is made visible.
        frame.pack();
        frame.setVisible(true);
    }

    public void applyFilter(DataSourceFilter fc) {
        // The filter is passed straight on to the table panel.
        tablePanel.applyFilter(fc);
    }
    
    final void closeDialog() {
        // Reached from CloseWorker once the window starts closing, and from ProjectChangeListener
        // when the project changes: the window shown goes with its rows.
        Optional.ofNullable(projectListener).ifPresent(ProjectObserver::detach);
        tablePanel.refresh();
        Hms.hmsDialogManager().unregister(this);
        setVisible(false);
        dispose();
        SwingUtilities.invokeLater(frame::dispose);
    }

    @Override
    public Component getComponent() {
        return frame;
    }

    /**
     * Set the title of the dialog.
     */
    @Override
    public void setTitle(String title) {
        frame.setTitle(title);
    }

    /**
     * Save our working copy of the data back to the project object.
     * 
     */
    public void saveProject() {
        // Table edits are committed first so that saveAll writes the new paths. The settings store
        // is saved separately because the settings records that loadRows reads come from it rather
        // than from the project.
        tablePanel.commitEdits();
        
        // Save project elements
        project.saveAll();
        ModelRegistry.getSettingsStore().save();
    }
    
    /**
     * Find the frame component for the Data Source View in HMS.
     * If the frame is already open, move to front (requires that the window is not iconified).
     * @return True if the window is already open.
     */
    private boolean focusExistingWindow() {
        // Any visible Frame whose title contains the view title counts, including a title that
        // only includes that text; hidden frames are skipped.
        for ( Window w : Window.getWindows() ) {
            if ( w instanceof Frame frame ) {
                String title = frame.getTitle();
                if ( frame.isVisible()
                        && title.contains(Messages.getString("DataSourceViewTitle")) ) {
                    // Focus on existing window
                    frame.toFront();
                    frame.repaint();
                    return true;
                }
            }
        }
        
        // No open frame found
        return false;
    }
    
}
