package hms.gui.met.table;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.ViewWindow;
import hms.gui.WindowAware;
import hms.gui.combo.ModelEnumComboBox;
import hms.gui.filter.Filter;
import hms.model.ModelCategory;
import hms.model.met.MetProxy;
import hms.model.met.MetModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Implements the basic view of the snow parameters data.
 */
public class SnowParamDialog implements ViewWindow, WindowAware {

    final JFrame frame;
    final BaseMetTable table;
    private final MetTableModel tableModel;
    final ModelCategory params;
    final List basinTasks;

    /**
     * Initialize a new instance of the Snow Parameter Dialog.
     *
     * @param launcher the dialog launcher
     */
    public SnowParamDialog(MetTableLauncher launcher) {

        // initialize the dialog and its components
        MetProxy metProxy = launcher.metProxy;
        // The close and change listeners are created before the table and handed to
        // DialogWindowListener near the end.
        params = launcher.category;
        ModelCloseListener closeListener = new ModelCloseListener(this, metProxy);
        MetModel meteorology = metProxy.getModel();
        ModelChangeListener changeListener = new ModelChangeListener(this, meteorology);

        // create the primary table component
        table = BaseMetTable.newConfig()
                .setMeteorology(meteorology)
                .setMethod(params)
                .build();
        // The cast assumes the builder gives the table a MetTableModel; filtering, sorting and
        // Apply all go through this reference.
        tableModel = (MetTableModel) table.getModel();

        // create the main frame
        frame = new JFrame();

        // load the meteorology's basins in the background
        basinTasks = Collections.synchronizedList(new ArrayList());
        // One background task per basin name. Tasks add proxies from worker threads, which is why
        // basinTasks is a synchronized list.
        meteorology.getBasinNames().forEach(basin -> new BasinLoadTask(this, basin).execute());

        // create the filter panel, and register a listener
        // to watch for any updates, with the main frame
        MetFilterPanel filterPanel = new MetFilterPanel(meteorology);
        filterPanel.addPropertyChangeListener(evt -> {
            Object value = evt.getNewValue();
            // Only Filter values change the table; other property changes from the panel are
            // ignored.
            if (value instanceof Filter)
                tableModel.applyFilter((Filter) value);
        });

        // initialize the sort-method label
        // that indicates the method drop-box
        JLabel sortLabel = new JLabel(Messages.getString("Global_Sort_Method_L"));
        sortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        sortLabel.setToolTipText(Messages.getString("Global_Sort_Method_TT"));

        // initialize the sort-method drop-down box
        // currently there are two options: alphabetically, hydrologic_order
        ModelEnumComboBox sortBox = new ModelEnumComboBox();
        sortBox.addActionListener(e -> {
            String value = String.valueOf(sortBox.getSelectedItem());
            if (value.equals(Messages.getString("Global_Sort_Alphabetic"))) {
                // Any open edit is ended before rows are reordered, so the editor is not left on a
                // row that moves.
                table.stopEditing(true);
                tableModel.sortAlphabetically();
            }
            if (value.equals(Messages.getString("Global_Sort_Hydrologic"))) {
                table.stopEditing(true);
                tableModel.sortHydrologically();
            }
        });

        // initialize the sort-method panel,
        // and assign the label and drop-box to it
        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        sortPanel.add(sortLabel);
        sortPanel.add(sortBox);

        // initialize the filter panel,
        // and assign the method panel and the filter panel to it
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
        topPanel.add(filterPanel, BorderLayout.WEST);
        topPanel.add(sortPanel, BorderLayout.EAST);

        // initialize the "Apply" button
        JButton applyButton = new JButton(Messages.getString("Global_Apply"));
        applyButton.setToolTipText(Messages.getString("Global_Apply_TT"));
        applyButton.setEnabled(true);
        applyButton.addActionListener(e -> {
            // The active edit is ended before refreshValues runs.
            table.stopEditing(true);
            tableModel.refreshValues();

            // ensure table is redrawn
            frame.invalidate();
            frame.repaint();
        });

        // initialize the "Close" button
        JButton closeButton = new JButton(Messages.getString("Global_Close"));
        closeButton.setToolTipText(Messages.getString("Global_Close_TT"));
        closeButton.setEnabled(true);
        closeButton.addActionListener(e -> {
            // Sending WINDOW_CLOSING runs the frame's window listeners, DialogWindowListener among
            // them, before disposal; dispose is queued so it follows that event.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            SwingUtilities.invokeLater(frame::dispose);
        });

        // initialize the button bar panel,
        // and assign the buttons, and adjust its layout
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane,
                BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(applyButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(closeButton);

        // initialize the central panel,
        // and add the primary table of values
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants
                .HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // HeaderViewport doubles the header height so wrapped column titles fit.
        scrollPane.setColumnHeader(new HeaderViewport(this));

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.PAGE_AXIS));
        centerPanel.add(scrollPane);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // finally, assign the three component panels
        // to the primary frame
        Container container = frame.getContentPane();
        container.add(topPanel, BorderLayout.PAGE_START);
        container.add(centerPanel, BorderLayout.CENTER);
        container.add(buttonPane, BorderLayout.PAGE_END);

        // add a listener that keeps track of
        // the dialog's size and location
        frame.addComponentListener(new DialogResizeListener(this));

        // register this frame with the main
        // application dialog manager
        Hms.hmsDialogManager().addDialog(this);

        // add the window listener of the dialog
        frame.addWindowListener(new DialogWindowListener(this,
                closeListener, changeListener, filterPanel, metProxy));

        // sets size and location of the new table window.
        // If a size and location have been saved,
        // override default size and location
        Point point = getSavedLocation();
        // A saved location wins; otherwise the frame opens 225 px right of and 150 px below the
        // main window's corner, e.g. main at (100, 50) gives (325, 200).
        if (point != null) {
            frame.setLocation(point);
        } else {
            Point p = Hms.hmsFrame().getLocation();
            frame.setLocation(p.x + 225, p.y + 150);
        }
        Dimension dimension = getSavedSize();
        if (dimension != null) {
            // A saved size becomes the preferred size, so pack below uses it; without one, pack
            // uses the content's own preferred size.
            frame.setPreferredSize(dimension);
        }

        // assign title and icon to the primary frame
        String meteorologyName = meteorology.name();
        frame.setTitle(String.format("%s [%s]", params.getDisplayName(),
                meteorologyName));
        frame.setIconImage(IconResources.getIcon("EX_Meteorology").getImage());
        // Closing from the title bar also disposes the frame, as the Close button does.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // set final frame properties, and display
        frame.pack();
        // Shown last, after size, location and title are set.
        frame.setVisible(true);
    }

    /**
     * Creates a new launcher for this dialog.
     *
     * @return a new MetTableLauncher.
     */
    public static MetTableLauncher createLauncher() {
        return new MetTableLauncher();
    }

    @Override
    public Component getWindow() {
        return frame;
    }

    /**
     * Refresh this SnowParamDialog.
     */
    public void refresh() {
        tableModel.refreshValues();
    }

}
