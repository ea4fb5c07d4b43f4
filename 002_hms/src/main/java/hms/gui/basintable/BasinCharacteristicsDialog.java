/*
 * Builds and shows a window listing the subbasin or reach characteristics of one basin, in a table
 * backed by a FlowpathTableModel. The constructor does all the work. It resolves the basin proxy
 * by name and builds the table view from the builder's type and selected names. It wires a filter
 * panel and a sort combo to the model, adds Apply, Close and Recompute buttons, restores saved
 * bounds and makes the frame visible. Closing goes through a WINDOW_CLOSING event, which
 * WindowCloseAdapter turns into a cleanup worker that releases the proxy and unregisters the
 * dialog registered here.
 */
package hms.gui.basintable;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.ViewWindow;
import hms.gui.WindowAware;
import hms.gui.basin.discretization.FilterPanel;
import hms.gui.filter.Filter;
import hms.gui.filter.SelectionFilter;
import hms.gui.combo.ModelEnumComboBox;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BasinCharacteristicsDialog implements ViewWindow, WindowAware {
    private final JFrame frame;
    /**
     * Package-visible because the close cleanup reaches it through the adapter's owner to detach
     * the row listeners.
     */
    final BasinTableView table;
    /**
     * The same object as the table's model, cast once so the listeners below can call the
     * flowpath-specific sort and refresh methods.
     */
    private final FlowpathTableModel model;


    /**
     * Building a dialog opens its window as a side effect; BasinDialogBuilder.build has already
     * checked that name and componentType are set.
     */
    BasinCharacteristicsDialog(BasinDialogBuilder builder) {
        BasinModel basinProxy = ModelRegistry.getInstance().getBasinProxy(builder.name);
        Basin basin = basinProxy.getBasin();
        // Filter of the builder's selected names; it becomes the model's initial filter and is
        // also handed to the filter panel.
        SelectionFilter table = SelectionFilter.builder().setSelectedIds(builder.names).build();
        ElementType componentType = builder.componentType;
        this.table = BasinTableView.builder()
                .setBasin(basin)
                .setComponentType(componentType)
                .setTable(table)
                .build();
        // The cast holds because the view's constructor installs a FlowpathTableModel through
        // setModel.
        model = (FlowpathTableModel) this.table.getModel();


        frame = new JFrame();

        // Build the first toolbar
        String basinName = basin.name();
        FilterPanel filterPanel = new FilterPanel(basinName, table);
        // Only events whose new value is a Filter reach the model; any other property change from
        // the panel is ignored.
        filterPanel.addPropertyChangeListener(evt -> {
            if (evt.getNewValue() instanceof Filter)
                model.setSortMethod((Filter) evt.getNewValue());

        });

        // The initial order is hydrologic, matching the model's starting sortOrder.
        model.sortHydrologically();

        JLabel sortComboBoxLabel = new JLabel(Messages.getString("Global_Sort_Method_L"));
        sortComboBoxLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        sortComboBoxLabel.setToolTipText(Messages.getString("Global_Sort_Method_TT"));
        ModelEnumComboBox sortMethodComboBox = new ModelEnumComboBox();
        // The selection is matched by its localized text, so a selection matching neither label
        // leaves the order unchanged. Each branch ends editing before the rows change position.
        sortMethodComboBox.addActionListener(evt -> {
            String selection = String.valueOf(sortMethodComboBox.getSelectedItem());
            if (selection.equals(Messages.getString("Global_Sort_Alphabetic"))) {
                this.table.endEditing(true);
                model.sortAlphabetically();
            }
            if (selection.equals(Messages.getString("Global_Sort_Hydrologic"))) {
                this.table.endEditing(true);
                model.sortHydrologically();
            }
        });

        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        sortPanel.add(sortComboBoxLabel);
        sortPanel.add(sortMethodComboBox);

        JPanel toolbar1 = new JPanel(new BorderLayout());
        toolbar1.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
        toolbar1.add(filterPanel, BorderLayout.WEST);
        toolbar1.add(sortPanel, BorderLayout.EAST);


        // Build the second toolbar
        JButton applyButton = new JButton(Messages.getString("Global_Apply"));
        applyButton.setToolTipText(Messages.getString("Global_Apply_TT"));
        applyButton.setEnabled(true);
        // Apply ends editing, fires a full data-changed event and repaints the frame; it neither
        // rebuilds nor re-sorts the rows.
        applyButton.addActionListener(evt -> {
            this.table.endEditing(true);
            model.refresh();
            frame.invalidate();
            frame.repaint();
        });

        JButton closeButton = new JButton(Messages.getString("Global_Close"));
        closeButton.setToolTipText(Messages.getString("Global_Close_TT"));
        closeButton.setEnabled(true);
        // Dispatching WINDOW_CLOSING runs the same window listeners as the title-bar close,
        // including the WindowCloseAdapter cleanup; dispose is queued to run after that event is
        // handled.
        closeButton.addActionListener(evt -> {
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            SwingUtilities.invokeLater(frame::dispose);
        });

        JPanel toolbar2 = new JPanel();
        toolbar2.setLayout(new BoxLayout(toolbar2, BoxLayout.LINE_AXIS));
        toolbar2.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        toolbar2.add(Box.createHorizontalGlue());
        toolbar2.add(applyButton);
        toolbar2.add(Box.createRigidArea(new Dimension(10, 0)));
        toolbar2.add(closeButton);

        JPanel toolbarRecompute = new JPanel(new BorderLayout());
        toolbarRecompute.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));

        JButton recomputeButton = new JButton(Messages.getString("Global_Recompute"));
        // What Recompute does is left to the concrete model's attachTo, which receives the frame
        // as its component.
        recomputeButton.addActionListener(evt -> model.attachTo(frame));
        toolbarRecompute.add(recomputeButton);

        JPanel bottomToolbar = new JPanel(new BorderLayout());
        bottomToolbar.add(toolbarRecompute, BorderLayout.WEST);
        bottomToolbar.add(toolbar2, BorderLayout.EAST);


        JScrollPane scrollPane = new JScrollPane(this.table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // This viewport reports a taller preferred height than its content: 2.75 times for
        // subbasins, twice otherwise.
        scrollPane.setColumnHeader(new ColumnHeaderViewport(this, builder.componentType));


        JPanel viewPanel = new JPanel();
        viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.PAGE_AXIS));
        viewPanel.add(scrollPane);
        viewPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container container = frame.getContentPane();
        container.add(toolbar1, BorderLayout.PAGE_START);
        container.add(viewPanel, BorderLayout.CENTER);
        container.add(bottomToolbar, BorderLayout.PAGE_END);

        // Each move or resize saves the frame's bounds.
        frame.addComponentListener(new ComponentResizeListener(this));
        // This registration pairs with the unregister done by the close cleanup.
        Hms.hmsDialogManager().register(this);
        frame.addWindowListener(new WindowCloseAdapter(this, filterPanel, basinProxy));

        // With no saved location the frame sits 225 px right of and 150 px below the main window's
        // corner, so a main window at (100, 50) puts this one at (325, 200).
        Point location = getSavedLocation();
        if (location != null)
            frame.setLocation(location);
        else {
            Point frameLocation = Hms.hmsFrame().getLocation();
            frame.setLocation(frameLocation.x + 225, frameLocation.y + 150);
        }

        // A saved size becomes the preferred size before pack, so pack uses it; without one, pack
        // sizes the frame to its content.
        Dimension size = getSavedSize();
        if (size != null)
            frame.setPreferredSize(size);

        String title = basin.name();
        // The title is the localized type title followed by the basin name in brackets.
        frame.setTitle(titleFor(builder.componentType) + " [" + title + "]");
        frame.setIconImage(IconResources.getIcon("EX_Basin").getImage());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public static BasinDialogBuilder builder() {
        return new BasinDialogBuilder();
    }

    @Override
    public Component getComponent() {
        return frame;
    }

    /**
     * The title of the subbasin or the reach characteristics.
     */
    private static String titleFor(ElementType componentType) {
        // Any type other than SUBBASIN gets the reach title.
        String title = Messages.getString("GlobalReachCharacteristicsTitle");
        if (componentType.equals(ElementType.SUBBASIN))
            title = Messages.getString("GlobalSubbasinCharacteristicsTitle");
        return title;
    }

}
