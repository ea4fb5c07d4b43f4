/*
 * Builds and shows a window that lists the elements of one basin for one method category, with
 * sorting, apply, close and a calculator. The constructor acquires the basin from its owner and
 * creates the listeners and the currentRecord list manager. It then lays out the header, table and
 * button rows and makes the frame visible; release() undoes the acquisition and listener
 * registration. Summary-entry changes, sort choices, plane selection, Apply and refresh() all call
 * into the list manager, while the calculator runs a CalculationTask against this frame. A saved
 * window location and size are restored when present.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconResources;
import hms.gui.BasinSummaryPanel;
import hms.gui.ColumnStyler;
import hms.gui.ComponentProvider;
import hms.model.ComponentType;
import hms.model.ModelListener;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinObserver;
import hms.model.basin.Basin;
import hms.model.basin.mesh.TransformMethod;
import hms.model.MethodCategory;
import hms.model.element.ElementType;
import hms.gui.summary.layout.SummaryLayout;
import hms.gui.summary.layout.SummaryEntry;
import hms.gui.calculator.CalculatorDialog;
import hms.gui.combo.IwCombo;
import hms.gui.dialogs.ProgressDialog;
import hms.expression.PatternRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BasinFrame implements ComponentProvider, ColumnStyler {

    static final Logger LOG = Logger.getLogger(BasinFrame.class.getName());

    private final BasinModel basinOwner;
    /**
     * Obtained with basinOwner.acquire() in the constructor and handed back through
     * basinOwner.release() in release().
     */
    final Basin basin;
    private final ComponentType context;
    final JFrame frame;
    private final ControlRecord summaryView;
    /**
     * Holds the element rows shown in the table and does the sorting, applying and plane switching
     * asked for by the widgets below.
     */
    final currentRecord listManager;
    /**
     * Both listeners are kept so that release() can unregister them.
     */
    private final ModelListener modelDelegate;
    private final BasinObserver basinListener;

    BasinFrame(BasinFrameBuilder builder) {
        basinOwner = builder.basinOwner;
        // Acquiring comes first because the model listener, the list manager and the title all
        // read basin.
        basin = basinOwner.acquire();
        context = builder.context;
        basinListener = newBasinListener();
        modelDelegate = newModel();
        // The method category decides which element type the calculator works on; for example
        // TRANSFORM maps to SUBBASIN and RESERVOIR to RESERVOIR.
        ElementType eType = toProjectType(context.getCategory());

        this.listManager = currentRecord.builder()
                .basin(basin)
                .context(context)
                .build();

        String name = basin.name();
        frame = new JFrame();

        SummaryLayout layout = SummaryLayout.builder().config(builder.summaryConfig).build();
        // The same layout object goes to both the list manager and the summary view, so both work
        // from one layout.
        listManager.setSummaryLayout(layout);
        summaryView = new ControlRecord(name, layout);
        // Only property changes whose new value is a SummaryEntry are forwarded; other events from
        // the view are ignored.
        summaryView.addPropertyChangeListener(evt -> {
            Object newValue = evt.getNewValue();
            if (newValue instanceof SummaryEntry) {
                SummaryEntry entry = (SummaryEntry) newValue;
                listManager.applyEntry(entry);
            }
        });

        // Rows start in hydrologic order before any sort choice is made.
        listManager.sortHydrologic();

        JPanel mainPanel = new JPanel();
        mainPanel.add(summaryView);

        JLabel sortText1 = new JLabel(hms.Messages.get("Global_Sort_Method_L"));
        sortText1.setHorizontalTextPosition(SwingConstants.RIGHT);
        sortText1.setToolTipText(hms.Messages.get("Global_Sort_Method_TT"));

        final IwCombo cmbSort = new IwCombo();
        // The selected item is compared with the localised option texts. Each choice clears the
        // current sort before applying its own, and any other text leaves the order unchanged.
        cmbSort.addActionListener(evt -> {
            String alphabetic = hms.Messages.get("Global_Sort_Alphabetic");
            String hydrologic = hms.Messages.get("Global_Sort_Hydrologic");
            String selectedOption = String.valueOf(cmbSort.getSelectedItem());
            if (selectedOption.equals(alphabetic)) {
                listManager.clearSort();
                listManager.sortAlphabetic();
            }
            if (selectedOption.equals(hydrologic)) {
                listManager.clearSort();
                listManager.sortHydrologic();
            }
        });

        JPanel sortGroup1 = new JPanel();
        sortGroup1.setLayout(new FlowLayout(FlowLayout.TRAILING));
        sortGroup1.add(sortText1);
        sortGroup1.add(cmbSort);

        // Collects the subbasin elements only, cast to BasinLink so that their model type can be
        // read for the plane selector.
        List<BasinLink> subbasins = basin.getElements(context)
                .stream()
                .filter(d -> d.getElementType().equals(ElementType.SUBBASIN))
                .map(d -> (BasinLink) d)
                .collect(Collectors.toList());

        // For canopy, surface and loss-rate methods, one plane selector is added if at least one
        // subbasin uses the kinematic-wave model. The break keeps it to a single selector however
        // many such subbasins exist. Choosing item 2 (index 1) shows the second plane, and item 1
        // shows the first.
        if (context.getCategory().equals(MethodCategory.CANOPY) || context.getCategory().equals(MethodCategory.SURFACE) || context.getCategory().equals(MethodCategory.LOSS_RATE)) {
            for (BasinLink s : subbasins) {
                if (s.getModelType().equals(TransformMethod.KINEMATIC_WAVE)) {
                    final JComboBox planeCombo = new JComboBox();
                    Integer[] data = {1, 2};
                    planeCombo.setModel(new DefaultComboBoxModel(data));
                    planeCombo.addActionListener(evt -> {
                        if (planeCombo.getSelectedIndex() == 1) {
                            listManager.showSecondPlane();
                        } else {
                            listManager.showFirstPlane();
                        }
                    });
                    JPanel planePanel = new JPanel();
                    planePanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
                    planePanel.add(new JLabel(hms.Messages.get("Global_Plane_Select")));
                    planePanel.add(planeCombo);
                    mainPanel.add(planePanel);
                    break;
                }
            }
        }

        JPanel gridGroup = new JPanel(new BorderLayout());
        gridGroup.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
        gridGroup.add(mainPanel, BorderLayout.WEST);
        gridGroup.add(sortGroup1, BorderLayout.EAST);

        JButton btnApply = new JButton(hms.Messages.get("Global_Apply"));
        btnApply.setToolTipText(hms.Messages.get("Global_Apply_TT"));
        btnApply.setEnabled(true);
        // After applying, the frame is invalidated and repainted so the changed rows show at once.
        btnApply.addActionListener(evt -> {
            listManager.apply();
            frame.invalidate();
            frame.repaint();
        });

        JButton btnClose = new JButton(hms.Messages.get("Global_Close"));
        btnClose.setToolTipText(hms.Messages.get("Global_Close_TT"));
        btnClose.setEnabled(true);
        btnClose.addActionListener(evt -> {
            // Sending WINDOW_CLOSING lets the frame's window listeners, including CloseListener,
            // run as they would for a title-bar close. Dispose is queued with invokeLater so it
            // runs after those handlers.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            SwingUtilities.invokeLater(frame::dispose);
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(btnApply);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(btnClose);

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 0));
        eastPanel.add(new BasinSummaryPanel(basinOwner), BorderLayout.CENTER);
        JPanel calcPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton calculate = new JButton(hms.Messages.get("Global_Calculate"));
        calculate.addActionListener(evt -> {
            CalculatorDialog dialog = new CalculatorDialog(eType, listManager.getCalculatorFields());
            dialog.addListener(e -> {
                // Only the "expression" property starts a calculation. The task is started before
                // the modal progress dialog is shown, because setVisible on a modal dialog blocks
                // this thread until the dialog closes.
                if (e.getPropertyName().equals("expression")) {
                    PatternRecord expression = (PatternRecord) e.getNewValue();
                    ProgressDialog progress = new ProgressDialog();
                    progress.setTitle("Calculating...");
                    progress.setModal(true);
                    progress.setLocationRelativeTo(dialog.getDialog());
                    CalculationTask task = new CalculationTask(this, expression, progress, dialog);
                    task.execute();
                    progress.setVisible(true);
                }
            });
            dialog.setVisible(true);
        });
        calcPanel.add(calculate);
        // The button is disabled, with its own tooltip, when the basin cannot calculate for this
        // element type. The panel holding it is added only when the list manager offers calculator
        // fields.
        boolean calcEnabled = basin.canCalculate(eType);
        calculate.setEnabled(calcEnabled);
        String enabled = hms.Messages.get("Global_Calculate_Enabled_TT");
        String disabled = hms.Messages.get("Global_Calculate_Disabled_TT");
        calculate.setToolTipText(calcEnabled ? enabled : disabled);

        if (!listManager.getCalculatorFields().isEmpty()) {
            eastPanel.add(calcPanel, BorderLayout.EAST);
        }

        JPanel bottomGroup = new JPanel(new BorderLayout());
        bottomGroup.add(eastPanel, BorderLayout.WEST);
        bottomGroup.add(buttonPanel, BorderLayout.EAST);

        JPanel tablePanel1 = new JPanel();
        tablePanel1.setLayout(new BoxLayout(tablePanel1, BoxLayout.PAGE_AXIS));
        tablePanel1.add(listManager.getView());
        tablePanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        Container contentPane = frame.getContentPane();
        contentPane.add(gridGroup, BorderLayout.PAGE_START);
        contentPane.add(tablePanel1, BorderLayout.CENTER);
        contentPane.add(bottomGroup, BorderLayout.PAGE_END);

        frame.addComponentListener(new ResizeListener(this));

        Hms.hmsDialogManager().register(this);

        frame.addWindowListener(new CloseListener(this));

        // A saved location wins. Otherwise the frame opens 225 pixels right of and 150 pixels
        // below the main window, so a main window at (100, 50) puts it at (325, 200).
        Point p = getSavedLocation();
        if (p != null) {
            frame.setLocation(p);
        } else {
            Point parent = Hms.hmsFrame().getLocation();
            frame.setLocation(new Point(parent.x + 225, parent.y + 150));
        }

        // A saved size becomes the preferred size, so pack() below sizes the frame to it.
        Dimension size = getSavedSize();
        if (size != null) {
            frame.setPreferredSize(size);
        }

        updateTitle();
        frame.setIconImage(IconResources.getIcon("EX_Basin").getImage());
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public static BasinFrameBuilder newBuilder() {
        return new BasinFrameBuilder();
    }

    private BasinObserver newBasinListener() {
        return new BasinObserverImpl(this, basinOwner);
    }

    private ModelListener newModel() {
        return new ModelListenerImpl(this, basin);
    }

    /**
     * Unregisters both listeners and releases the summary view and the list manager before
     * returning the basin to its owner, reversing the acquisition made in the constructor.
     */
    final void release() {
        basinListener.unregister();
        modelDelegate.unregister();
        summaryView.release();
        listManager.release();
        basinOwner.release();
    }

    /**
     * Display name first, then the basin name in brackets: a display name Canopy and a basin North
     * give "Canopy [North]".
     */
    final void updateTitle() {
        frame.setTitle(String.format("%s [%s]",
                context.getDisplayName(), basin.name()));
    }

    @Override
    public Component getComponent() {
        return frame;
    }

    /**
     * Makes the same call as the Apply button, without the repaint.
     */
    public void refresh() {
        listManager.apply();
    }

    /**
     * Categories without a case fall through to UNSPECIFIED.
     */
    private static ElementType toProjectType(MethodCategory category) {
        switch (category) {
            case BASEFLOW:
            case CANOPY:
            case LOSS_RATE:
            case SURFACE:
            case TRANSFORM:
            case DISCRETIZATION:
            case SNOW:
            case EROSION:
                return ElementType.SUBBASIN;
            case CHANNEL_ROUTE:
            case CHANNEL_LOSS_GAIN:
            case SEDIMENT_ROUTE:
                return ElementType.REACH;
            case RESERVOIR:
                return ElementType.RESERVOIR;
            case DIVERSION:
                return ElementType.DIVERSION;
        }
        return ElementType.UNSPECIFIED;
    }

    /**
     * Delegates to the list manager; i indexes its rows.
     */
    public SummaryRow getRow(int i) {
        return listManager.getRow(i);
    }

}
