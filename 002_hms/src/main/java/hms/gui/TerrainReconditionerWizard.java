/*
 * Runs a two-card wizard that collects a "build" shapefile with values that raise terrain and a
 * "burn" shapefile with values the code negates to lower it, then rewrites the basin's terrain
 * from them. The dialog is constructed, and then initUi builds both cards on the event thread.
 * Finishing on the burn card calls readInputs, which parses the fields into the numeric fields and
 * hands off to computeStatus. computeStatus validates those values, opens a modal progress dialog
 * and starts ComputeWorker. generateTerrain reads the same parsed fields, writes the reconditioned
 * TIFF, records outputPath for computeStatus to check, and drives progressBar from reconditioner
 * events.
 */
package hms.gui;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.NativeLoader;
import hms.core.TerrainStep;
import hms.grid.FloatRaster;
import hms.a.e.raster.TiffWriter;
import hms.terrain.ElevationReconditioner;
import hms.terrain.ReconditionerLayer;
import hms.gui.util.ColumnFlowLayout;
import hms.gui.components.table.WizardListener;
import hms.util.DataTimeUtil;
import hms.map.MapView;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.FieldLimits;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.nio.file.Files;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A dialog that also acts as a WizardListener, so a table component can advance it through onNext
 * exactly as the finish button does.
 */
public class TerrainReconditionerWizard extends BaseDialog implements WizardListener {

    /**
     * Assigned in the static block after the native load, so it exists from class initialization
     * onward; release uses it to log a missing engine task.
     */
    static final Logger LOGGER;
    private Container cardPanel;
    private CardLayout cardLayout;
    /**
     * Index of the visible card: 0 for the "Build" card and 1 for the "Burn" card, matching the
     * order in which initUi adds them to cardLayout.
     */
    private int step;
    private JPanel buildPanel;
    private JPanel burnPanel;
    private JButton backButton, finishButton;
    private JLabel buildFileLabel;
    private JTextField buildFileField;
    private JButton buildBrowseButton;
    private JLabel buildBufferLabel;
    private JSpinner buildBufferSpinner;
    private SpinnerNumberModel buildBufferModel;
    private JLabel buildRaiseLabel;
    private JTextField buildRaiseField;
    private JLabel buildSharpLabel;
    private JTextField buildSharpField;
    private JProgressBar progressBar;
    private JLabel burnFileLabel;
    private JTextField burnFileField;
    private JButton burnBrowseButton;
    /**
     * Invisible filler for the third column of the buffer and amount rows. AWT keeps a component
     * in one parent and one position, so each later add moves it, and it ends up in the burn
     * panel's last row.
     */
    private JButton hiddenButton;
    private JLabel burnBufferLabel;
    private JSpinner burnBufferSpinner;
    private SpinnerNumberModel burnBufferModel;
    private JLabel burnDropLabel;
    private JTextField burnDropField;
    private JLabel burnSharpLabel;
    private JTextField burnSharpField;
    /**
     * The six values below are written only by readInputs and read by computeStatus and
     * generateTerrain. They hold zero for a layer whose path field is empty, and the two burn
     * amounts are stored negated.
     */
    private int buildBuffer;
    private float buildRaise;
    private float buildSharp;
    private int burnBuffer;
    private float burnDrop;
    private float burnSharp;
    /**
     * Reset to null before each computation and set only after the TIFF write returns, so a
     * non-null value means this run produced the file at that path.
     */
    private String outputPath;
    /**
     * Transient, so it is left out if the dialog is serialized; release shuts it down and sets it
     * to null.
     */
    private transient TerrainEngineTask engineTask;

    static {
        // Runs once, when the class is first initialized, before any wizard instance can be
        // created.
        NativeLoader.load();
        LOGGER = Logger.getLogger(TerrainReconditionerWizard.class.getName());
    }

    /**
     * Every constructor only creates the engine task bound to this wizard; no Swing controls exist
     * until initUi has run on the event thread.
     */
    TerrainReconditionerWizard(Frame owner) {
        super(owner);
        engineTask = new TerrainEngineTask(this, Hms.hmsEngine());
    }

    TerrainReconditionerWizard(Dialog owner) {
        super(owner);
        engineTask = new TerrainEngineTask(this, Hms.hmsEngine());
    }

    /**
     * Same as the owner constructors but leaves the owner to the BaseDialog no-argument
     * constructor.
     */
    TerrainReconditionerWizard() {
        engineTask = new TerrainEngineTask(this, Hms.hmsEngine());
    }

    /**
     * Tells the dialog manager the dialog closed before touching the task, so that notice happens
     * even when the task is already gone.
     */
    @Override
    public void release() {
        Hms.hmsDialogManager().dialogClosed();
        // On a second call engineTask is null, so shutdown throws NullPointerException; the catch
        // logs it at SEVERE instead of letting it propagate.
        try {
            engineTask.shutdown();
            engineTask = null;
        } catch (NullPointerException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Every control reference the other methods use is assigned inside this deferred block, so
     * goNext, readInputs and the browse methods assume it has already run.
     */
    public void initUi() {
        // Deferred to the Swing event thread, so initUi returns before the dialog is built or
        // shown.
        SwingUtilities.invokeLater(() -> {
            buildControlsInit();
            this.setTitle(Messages.getString("TerrainReconditionerWizNameBuildTitle"));
            // The dialog is a fixed 575 by 400 size rather than packed to the preferred size of
            // its contents.
            this.setSize(575, 400);
            // A plain Container with a CardLayout shows one panel at a time; next and previous
            // walk the cards in the order they are added below.
            cardPanel = new Container();
            cardLayout = new CardLayout();
            cardPanel.setLayout(cardLayout);
            buildPanel = new JPanel();
            buildPanel.setLayout(new BorderLayout());
            buildPanel.setBorder(BorderFactory.createEmptyBorder(
                    0, 15, 0, 10));
            buildFileLabel = new JLabel(Messages.getString(
                    "TerrainReconditionerWizBuild_Filename_Label"));
            buildFileLabel.setFont(getFont());
            buildFileLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizBuild_Filename_ToolTip"));
            // Starts empty, and an empty path means the build layer is skipped by readInputs,
            // computeStatus and generateTerrain.
            buildFileField = new JTextField("", FieldLimits.PATH.getWidth());
            buildFileField.setForeground(Color.BLACK);
            buildFileLabel.setLabelFor(buildFileField);
            // The browse button is sized square to the text field's minimum, maximum and preferred
            // heights, so it lines up with the row it sits in.
            buildBrowseButton = new JButton(IconResources.getIcon("DIALOG_OpenFile"));
            int height = (int) buildFileField.getMinimumSize().getHeight();
            int height1 = (int) buildFileField.getMaximumSize().getHeight();
            int height2 = (int) buildFileField.getPreferredSize().getHeight();
            buildBrowseButton.setMinimumSize(new Dimension(height, height));
            buildBrowseButton.setMaximumSize(new Dimension(height1, height1));
            buildBrowseButton.setPreferredSize(new Dimension(height2, height2));
            // height1 is reused here for the field's current size, which comes from the layout and
            // not from the preferred height.
            height1 = (int) buildFileField.getSize().getHeight();
            buildBrowseButton.setSize(height1, height1);
            buildBrowseButton.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizBuild_Filename_ToolTip"));
            // Opens the shapefile chooser, which writes its choice back into buildFileField.
            buildBrowseButton.addActionListener((ActionEvent ae) -> {
                browseBuildFile();
            });
            buildBufferLabel = new JLabel(Messages.getString(
                    "TerrainReconditionerWizCellBuildBufferLabel"));
            buildBufferLabel.setFont(getFont());
            buildBufferLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizCellBuildBufferToolTip"));
            // Cell buffer starts at 0 and is limited to 0 through 50 in steps of 1. A value of 0
            // together with a non-zero smooth raise is rejected by computeStatus.
            buildBufferModel = new SpinnerNumberModel(0, 0, 50, 1);
            buildBufferSpinner = new JSpinner(buildBufferModel);
            buildRaiseLabel = new JLabel(Messages.getString("TerrainReconditionerWizSmoothRaiseLabel"));
            buildRaiseLabel.setFont(getFont());
            buildRaiseLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizSmoothRaiseToolTip"));
            // Free text that readInputs parses with Float.parseFloat; text that does not parse
            // counts as 0.
            buildRaiseField = new JTextField();
            buildRaiseField.setForeground(Color.BLACK);
            buildRaiseField.setHorizontalAlignment(SwingConstants.RIGHT);
            buildRaiseField.setText("0");
            buildRaiseLabel.setLabelFor(buildRaiseField);
            buildSharpLabel = new JLabel(Messages.getString("TerrainReconditionerWizSharpRaiseLabel"));
            buildSharpLabel.setFont(getFont());
            buildSharpLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizSharpRaiseToolTip"));
            buildSharpField = new JTextField();
            buildSharpField.setForeground(Color.BLACK);
            buildSharpField.setHorizontalAlignment(SwingConstants.RIGHT);
            buildSharpField.setText("0");
            buildSharpLabel.setLabelFor(buildSharpField);
            hiddenButton = new JButton();
            hiddenButton.setVisible(false);
            // Each row holds three columns: a right-aligned label, a control that takes all spare
            // width (weightx 1, fill BOTH), and a third cell with a 20-pixel right inset.
            JPanel buildControls = new JPanel();
            buildControls.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            buildControls.setBorder(BorderFactory.createEmptyBorder(25, 25, 5, 25));
            // The same GridBagConstraints object is reused for every cell; each add copies the
            // constraints, so resetting every field before each add keeps one cell's settings from
            // leaking into the next.
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            buildControls.add(buildFileLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            buildControls.add(buildFileField, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            buildControls.add(buildBrowseButton, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            buildControls.add(buildBufferLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            buildControls.add(buildBufferSpinner, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            buildControls.add(hiddenButton, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            buildControls.add(buildRaiseLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            buildControls.add(buildRaiseField, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            buildControls.add(hiddenButton, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            buildControls.add(buildSharpLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            buildControls.add(buildSharpField, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            buildControls.add(hiddenButton, gridBagConstraints);
            // Placed at NORTH so the rows keep their preferred heights at the top instead of
            // stretching to fill the card.
            buildPanel.add(buildControls, BorderLayout.NORTH);
            // Added first, so it is the card shown at start and the one that cardLayout.previous
            // returns to from the burn card.
            cardPanel.add("Build", buildPanel);
            // The burn card mirrors the build card control for control; only the message keys and
            // the fields it fills differ.
            burnPanel = new JPanel();
            burnPanel.setLayout(new BorderLayout());
            burnPanel.setBorder(BorderFactory.createEmptyBorder(
                    0, 15, 0, 10));
            burnFileLabel = new JLabel(Messages.getString(
                    "TerrainReconditionerWizBurn_Filename_Label"));
            burnFileLabel.setFont(getFont());
            burnFileLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizBurn_Filename_ToolTip"));
            burnFileField = new JTextField("", FieldLimits.PATH.getWidth());
            burnFileField.setForeground(Color.BLACK);
            burnFileLabel.setLabelFor(burnFileField);
            burnBrowseButton = new JButton(IconResources.getIcon("DIALOG_OpenFile"));
            height = (int) burnFileField.getMinimumSize().getHeight();
            height1 = (int) burnFileField.getMaximumSize().getHeight();
            height2 = (int) burnFileField.getPreferredSize().getHeight();
            burnBrowseButton.setMinimumSize(new Dimension(height, height));
            burnBrowseButton.setMaximumSize(new Dimension(height1, height1));
            burnBrowseButton.setPreferredSize(new Dimension(height2, height2));
            height1 = (int) burnFileField.getSize().getHeight();
            burnBrowseButton.setSize(height1, height1);
            burnBrowseButton.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizBurn_Filename_ToolTip"));
            burnBrowseButton.addActionListener((ActionEvent ae) -> {
                browseBurnFile();
            });
            burnBufferLabel = new JLabel(Messages.getString(
                    "TerrainReconditionerWizCellBurnBufferLabel"));
            burnBufferLabel.setFont(getFont());
            burnBufferLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizCellBurnBufferToolTip"));
            // Same 0 through 50 range as the build buffer; readInputs reads it only when the burn
            // path is not empty.
            burnBufferModel = new SpinnerNumberModel(0, 0, 50, 1);
            burnBufferSpinner = new JSpinner(burnBufferModel);
            burnDropLabel = new JLabel(Messages.getString("TerrainReconditionerWizSmoothDropLabel"));
            burnDropLabel.setFont(getFont());
            burnDropLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizSmoothDropToolTip"));
            burnDropField = new JTextField();
            burnDropField.setForeground(Color.BLACK);
            burnDropField.setHorizontalAlignment(SwingConstants.RIGHT);
            burnDropField.setText("0");
            burnDropLabel.setLabelFor(burnDropField);
            burnSharpLabel = new JLabel(Messages.getString("TerrainReconditionerWizSharpDropLabel"));
            burnSharpLabel.setFont(getFont());
            burnSharpLabel.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizSharpDropToolTip"));
            burnSharpField = new JTextField();
            burnSharpField.setForeground(Color.BLACK);
            burnSharpField.setHorizontalAlignment(SwingConstants.RIGHT);
            burnSharpField.setText("0");
            burnSharpLabel.setLabelFor(burnSharpField);
            // A fresh GridBagConstraints is made for this panel, and every cell below sets the
            // same fields as the build rows.
            JPanel burnControls = new JPanel();
            burnControls.setLayout(new GridBagLayout());
            gridBagConstraints = new GridBagConstraints();
            burnControls.setBorder(BorderFactory.createEmptyBorder(25, 25, 5, 25));
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            burnControls.add(burnFileLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            burnControls.add(burnFileField, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            burnControls.add(burnBrowseButton, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            burnControls.add(burnBufferLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            burnControls.add(burnBufferSpinner, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            burnControls.add(hiddenButton, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            burnControls.add(burnDropLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            burnControls.add(burnDropField, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            burnControls.add(hiddenButton, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 0);
            burnControls.add(burnSharpLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets = new Insets(1, 5, 1, 5);
            burnControls.add(burnSharpField, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(1, 0, 1, 20);
            burnControls.add(hiddenButton, gridBagConstraints);
            burnPanel.add(burnControls, BorderLayout.NORTH);
            // Added second, so cardLayout.next moves from the build card to this one.
            cardPanel.add("Burn", burnPanel);
            JPanel buttonBar = new JPanel();
            buttonBar.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
            buttonBar.setLayout(new ColumnFlowLayout(new Dimension(3, 1), 4, 2));
            backButton = new JButton(Messages.getString("TerrainReconditionerWiz_Back"));
            backButton.setFont(getFont());
            backButton.setToolTipText(Messages.getString("TerrainReconditionerWiz_BackToolTip"));
            backButton.addActionListener((ActionEvent ae) -> {
                goBack();
            });
            // Every label and tooltip change on this button is done by goNext and goBack; its
            // action is always goNext.
            finishButton = new JButton(Messages.getString("TerrainReconditionerWizFinishBuild"));
            finishButton.setFont(getFont());
            finishButton.setToolTipText(Messages.getString(
                    "TerrainReconditionerWizFinishBuildToolTip"));
            finishButton.addActionListener((ActionEvent ae) -> {
                goNext();
            });
            // Cancel closes the dialog through closeDialog without reading or validating any
            // input.
            JButton cancelButton = new JButton(Messages.getString("TerrainReconditionerWiz_Cancel"));
            cancelButton.setFont(getFont());
            cancelButton.setToolTipText(Messages.getString("TerrainReconditionerWiz_CancelToolTip"));
            cancelButton.addActionListener((ActionEvent ae) -> {
                closeDialog();
            });
            // Disabled because the first card has no earlier card; goNext enables it.
            backButton.setEnabled(false);
            // Must match the card shown first, since goNext and goBack decide their behavior from
            // this counter.
            step = 0;
            buttonBar.add(backButton, new Rectangle(0, 0, 1, 1));
            buttonBar.add(finishButton, new Rectangle(1, 0, 1, 1));
            buttonBar.add(cancelButton, new Rectangle(2, 0, 1, 1));
            JPanel root = new JPanel();
            root.setLayout(new ColumnFlowLayout(new Dimension(3, 6), 2, 4));
            root.add(cardPanel, new Rectangle(0, 0, 3, 5));
            root.add(buttonBar, new Rectangle(0, 5, 3, 1));
            // The card area spans the top five of six layout rows and the button bar the last one.
            getContentPane().add(root);
            // Shown only after every field is assigned, so no button or listener can run against a
            // null control.
            setVisible(true);
        });
    }

    /**
     * Parses the form into the numeric fields, then validates and computes through computeStatus.
     * For each layer, an empty path forces buffer and both amounts to 0 whatever the other fields
     * hold.
     */
    private void readInputs() {
        // Example: a build path with raise text "1.5" and sharp text "" gives buildRaise 1.5 and
        // buildSharp 0, because the empty string fails to parse.
        if (!buildFileField.getText().isEmpty()) {
            buildBuffer = buildBufferModel.getNumber().intValue();
            // Read raise number
            String raiseText = buildRaiseField.getText();
            // Any NumberFormatException is caught locally, so bad text never stops the run; it is
            // treated as 0.
            try {
                buildRaise = Float.parseFloat(raiseText);
            } catch (NumberFormatException e) {
                buildRaise = 0.0F;
            }
            // Read sharp raise
            String sharpText = buildSharpField.getText();
            try {
                buildSharp = Float.parseFloat(sharpText);
            } catch (NumberFormatException e) {
                buildSharp = 0.0F;
            }
        } else {
            // Zeroing here keeps values from an earlier run from reaching the checks when the path
            // was cleared since.
            buildBuffer = 0;
            buildRaise = 0.0F;
            buildSharp = 0.0F;
        }
        // The burn layer follows the same rules as the build layer, but its two parsed amounts
        // change sign.
        if (!burnFileField.getText().isEmpty()) {
            burnBuffer = burnBufferModel.getNumber().intValue();
            // Read drop number, negated so it lowers the terrain
            String dropText = burnDropField.getText();
            try {
                // Example: drop text "2.5" becomes -2.5, while "0" and unparseable text both give
                // 0.
                burnDrop = Float.parseFloat(dropText) * -1.0F;
            } catch (NumberFormatException e) {
                burnDrop = 0.0F;
            }
            // Read sharp drop, negated so it lowers the terrain
            String sharpText = burnSharpField.getText();
            try {
                burnSharp = Float.parseFloat(sharpText) * -1.0F;
            } catch (NumberFormatException e) {
                burnSharp = 0.0F;
            }
        } else {
            burnBuffer = 0;
            burnDrop = 0.0F;
            burnSharp = 0.0F;
        }
        // Compute status
        computeStatus();
    }

    /**
     * Runs three checks in order and stops at the first that fails with an error dialog: at least
     * one path must be set, at least one of the four amounts must be non-zero, and any non-zero
     * smooth amount needs a buffer above 0. Only when all pass does it compute.
     */
    private void computeStatus() {
        // Checks the path text again, not the parsed values, so a layer counts as present only
        // when its path field is not empty.
        if (buildFileField.getText().isEmpty() && burnFileField.getText().isEmpty()) {
            // Rejects a run with no layer at all, so generateTerrain is never started with an
            // empty layer list.
            JOptionPane.showMessageDialog(this,
                    Messages.getString("TerrainReconditionerWizEmptyComputeError"),
                    Messages.getString("TerrainReconditionerWizEmptyComputeTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } else if (buildRaise == 0.0F && buildSharp == 0.0F
                && burnDrop == 0.0F && burnSharp == 0.0F) {
            // Since burn amounts are negated but compared with 0, the sign does not change this
            // check.
            JOptionPane.showMessageDialog(this,
                    Messages.getString("TerrainReconditionerWizInvalidComputeError"),
                    Messages.getString("TerrainReconditionerWizInvalidComputeTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } else if ((buildBuffer == 0 && buildRaise != 0.0F)
                || (burnBuffer == 0 && burnDrop != 0.0F)) {
            // Example: build buffer 0 with raise 1.5 fails here. Buffer 0 with only a sharp value
            // passes, because the sharp amounts are not tested against the buffer.
            JOptionPane.showMessageDialog(this,
                    Messages.getString("TerrainReconditionerWizInvalidComputeError2"),
                    Messages.getString("TerrainReconditionerWizInvalidComputeTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } else {
            // These are process-wide UIManager defaults, set before the bar is created so this new
            // bar takes the colors; bars created later take them too.
            UIManager.put("ProgressBar.background", Color.ORANGE);
            UIManager.put("ProgressBar.foreground", Color.BLUE);
            // Modal, so the setVisible call below blocks this method until the status dialog
            // closes.
            JDialog retReportDialog = new JDialog(this,
                    Messages.getString("TerrainReconditionerWizComputeStatus"), true);
            retReportDialog.setIconImage(IconResources.getIcon("PROG_16").getImage());
            // Kept in a field because the progress listener in generateTerrain updates this bar.
            progressBar = new JProgressBar(0, 100);
            progressBar.setPreferredSize(new Dimension(400, 24));
            progressBar.setStringPainted(false);
            // Stays indeterminate until the first "progress" event arrives.
            progressBar.setIndeterminate(true);
            JPanel infop = new JPanel();
            infop.setLayout(new GridBagLayout());
            infop.add(progressBar);
            retReportDialog.add(BorderLayout.CENTER, infop);
            retReportDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            retReportDialog.setSize(525, 175);
            retReportDialog.setLocationRelativeTo(this);
            // Cleared so a file from an earlier run is not mistaken for this run's output.
            outputPath = null;
            // The worker is started before the modal dialog is shown; setVisible blocks this
            // thread, so the work must already be under way.
            new ComputeWorker(this, retReportDialog).execute();
            // A dialog closed by the user is disposed (DISPOSE_ON_CLOSE), which also ends this
            // blocking call.
            retReportDialog.setVisible(true);
            // This runs only after the status dialog has closed. outputPath holds the path that
            // generateTerrain wrote to on this run, or null if nothing was written.
            if (outputPath != null && Files.exists(Paths.get(outputPath))) {
                // Reached only when the file named by outputPath exists on disk, so a failed or
                // skipped write shows no success message and leaves the wizard open.
                JOptionPane moPane = new JOptionPane(
                        Messages.getString("TerrainReconditionerWizComputeMessage"),
                        JOptionPane.INFORMATION_MESSAGE);
                // The retReportDialog variable is reused for the success dialog; the progress
                // dialog has already closed.
                retReportDialog = moPane.createDialog(
                        Messages.getString("TerrainReconditionerWizComputeTitle"));
                retReportDialog.setIconImage(IconResources.getIcon("PROG_16").getImage());
                // Centered on the main frame rather than on the wizard, which is closed right
                // after this.
                retReportDialog.setLocationRelativeTo(Hms.hmsFrame());
                retReportDialog.setVisible(true);
                // The reconditioned terrain is written: the wizard is done.
                closeDialog();
            }
        }
    }

    /**
     * Internal hook for terrain generation
     */
    final void generateTerrain() {
        // Both layers are built whether or not their paths are set; the checks below decide which
        // of them reach the reconditioner.
        ReconditionerLayer burnLayer = ReconditionerLayer.builder()
                .withPath(burnFileField.getText())
                .withCount(burnBuffer)
                .withLowerBound(burnDrop)
                .withUpperBound(burnSharp)
                .build();
        // The smooth raise goes in as the lower bound and the sharp raise as the upper bound, the
        // same mapping as the burn layer above.
        ReconditionerLayer buildLayer = ReconditionerLayer.builder()
                .withPath(buildFileField.getText())
                .withCount(buildBuffer)
                .withLowerBound(buildRaise)
                .withUpperBound(buildSharp)
                .build();
        // Burn is added before build, so with both paths set the list is [burn, build], and the
        // reconditioner receives them in that order.
        List<ReconditionerLayer> layers = new ArrayList<>();
        if (!burnFileField.getText().isEmpty()) {
            layers.add(burnLayer);
        }
        if (!buildFileField.getText().isEmpty()) {
            layers.add(buildLayer);
        }
        // Read under the basin lock and used after it is released, so both must be final values
        // captured inside the try.
        final String basinKey;
        final String tiffPath;
        Basin bm;
        // acquire sits inside the try, so release runs even when acquire or any getter after it
        // throws.
        BasinModel bp = ModelRegistry.getBasinProxy();
        try {
            bm = bp.acquire();
            // The projection's WKT text picks both the source terrain file and the output path, so
            // the two belong to the same projection.
            String projection = bm.getSpatialProperties().getWkt();
            // Becomes the base path of the reconditioner, which applies the layers on top of this
            // terrain.
            basinKey = bm.getTerrainData().getTerrain().getTerrainFileFor(projection);
            // Destination for the TIFF; it is also what computeStatus later checks on disk through
            // outputPath.
            tiffPath = bm.getTerrainData().getTerrain().getReconditionedPath(projection);
        } finally {
            // Released before the reconditioning starts, so the basin is not held for the whole
            // computation.
            bp.release();
        }
        // Generate reconditioned elevation grid
        ElevationReconditioner reconditioner = ElevationReconditioner
                .builder()
                .withBasePath(basinKey)
                .withLayers(layers)
                .build();
        // The first "progress" event switches the bar from indeterminate to a percentage. The new
        // value is unboxed as a Double and truncated, so 42.7 shows as 42. A value of any other
        // type would throw ClassCastException. The reconditioner runs on ComputeWorker's thread, so
        // the bar is changed on the event thread, not while the status dialog is being shown.
        reconditioner.addListener((PropertyChangeEvent pce) -> {
            // Events with any other property name are ignored.
            if ("progress".equals(pce.getPropertyName())) {
                // Each event queues its own update, so the bar shows the latest value once the
                // queue drains.
                SwingUtilities.invokeLater(() -> {
                    progressBar.setStringPainted(true);
                    progressBar.setIndeterminate(false);
                    // Example: a new value of 99.9 sets the bar to 99.
                    progressBar.setValue((int) ((double) pce.getNewValue()));
                });
            }
        });
        // A null grid ends the method before anything is written, so outputPath stays null and the
        // terrain step is not marked complete.
        FloatRaster grid = reconditioner.recondition();
        // Returns without touching the map, so the current terrain layer stays loaded.
        if (grid == null) {
            return;
        }
        // The active map panel is taken once and used both to release the layer before the write
        // and to reload it after.
        MapView mapView = Hms.hmsFrame().getActiveMapPanel();
        // Released before the TIFF is written and reloaded only after the write and the progress
        // update, so the map never reloads a partly written file.
        mapView.releaseTerrainLayer();
        // Write to destination
        // try-with-resources closes the writer even when write throws. The exception then
        // propagates, so the step below is marked done only after a successful write.
        try (TiffWriter writer = TiffWriter.create(tiffPath)) {
            writer.write(grid);
        }
        // Set only after write returned, so computeStatus reports success only for a completed
        // write.
        outputPath = tiffPath;
        // Here acquire comes before the try, so release runs only when acquire returned normally.
        bm = bp.acquire();
        try {
            // Records in the basin's progress that reconditioned terrain now exists.
            bm.getProgress().markComplete(TerrainStep.RECONDITIONED_TERRAIN);
        } finally {
            bp.release();
        }
        // Reload, layer update and repaint run in that order so the map draws from the new file.
        mapView.reloadTerrainLayer();
        mapView.updateLayers();
        mapView.repaint();
    }

    /**
     * Steps back one card and, for step 0, disables Back and restores the build title. The finish
     * button is always reset to its build label, since the card it returns to is the build card.
     */
    private void goBack() {
        // Example: from step 1 this gives 0, which matches the build card that cardLayout.previous
        // shows below.
        step -= 1;
        if (step == 0) {
            backButton.setEnabled(false);
            setTitle(Messages.getString("TerrainReconditionerWizNameBuildTitle"));
        }
        // Only sets the burn title; the button labels were already reset above.
        if (step == 1) {
            setTitle(Messages.getString("TerrainReconditionerWizNameBurnTitle"));
        }
        // Set on every call, including the step 1 branch.
        finishButton.setText(Messages.getString("TerrainReconditionerWizFinishBuild"));
        finishButton.setToolTipText(Messages.getString("TerrainReconditionerWizFinishBuildToolTip"));
        // Changes the card after the counter, so the two stay in step as long as every call pairs
        // one decrement with one previous.
        cardLayout.previous(cardPanel);
    }

    /**
     * From the build card this moves to the burn card. From the burn card it runs readInputs
     * (which may block in the modal progress dialog), flips back to the build card and forward
     * again, so the wizard ends on the burn card with step 1.
     */
    private void goNext() {
        // Only on the burn card does finishing start validation and computation.
        if (step == 1) {
            // Any error dialog, progress dialog or success message from computeStatus is shown
            // before the card flip below.
            readInputs();
            // Undoes the increment below in advance, so step and the shown card stay matched after
            // the next call.
            step -= 1;
            cardLayout.previous(cardPanel);
        }
        // Example from the build card: step 0 becomes 1, the labels switch to their burn text and
        // cardLayout.next shows the burn card.
        step += 1;
        // Replaces the finish label and tooltip and the title with the burn versions for the card
        // about to be shown.
        if (step == 1) {
            finishButton.setText(Messages.getString("TerrainReconditionerWizFinishBurn"));
            finishButton.setToolTipText(Messages.getString("TerrainReconditionerWizFinishBurnToolTip"));
            setTitle(Messages.getString("TerrainReconditionerWizNameBurnTitle"));
        }
        if (step == 0) {
            finishButton.setText(Messages.getString("TerrainReconditionerWizFinishBuild"));
            finishButton.setToolTipText(Messages.getString("TerrainReconditionerWizFinishBuildToolTip"));
            setTitle(Messages.getString("TerrainReconditionerWizNameBuildTitle"));
        }
        // Enabled on every advance, since the card shown afterwards always has a card before it.
        backButton.setEnabled(true);
        // Paired with the increment above; together with the earlier previous call, this keeps the
        // shown card equal to step.
        cardLayout.next(cardPanel);
    }

    /**
     * Ignores rows and focus; any call from the table listener behaves like a click on the finish
     * button.
     */
    @Override
    public void onNext(List rows, int focus) {
        goNext();
    }

    /**
     * Picks the build shapefile, starting in the registry's last directory and offering only the
     * SHP filter. An approved choice is written to buildFileField, and its parent becomes the new
     * last directory.
     */
    private void browseBuildFile() {
        final ModelRegistry dm = ModelRegistry.getInstance();
        String bdir = dm.getLastDirectory();
        JFileChooser chooser = new JFileChooser(bdir);
        chooser.setDialogTitle(Messages.getString("TerrainReconditionerWizBuild_Filename_Chooser"));
        Dimension dimension = new Dimension(600, 400);
        chooser.setMinimumSize(dimension);
        chooser.setPreferredSize(dimension);
        // Turning off the accept-all filter leaves the SHP filter as the only filter, so only .shp
        // files and folders are listed.
        chooser.setAcceptAllFileFilterUsed(false);
        // Create shapefile filter
        FileNameExtensionFilter textFilter = new FileNameExtensionFilter("SHP (*.shp)", "shp");
        chooser.addChoosableFileFilter(textFilter);
        // Preselects the current field text; for an empty field this is a File built from an empty
        // string.
        String currentValue = buildFileField.getText();
        // Nothing changes unless the user approves: cancel or close leaves the field and the last
        // directory as they were.
        chooser.setSelectedFile(new File(currentValue));

        // Uses the localized select label as the approve button text in place of a plain open
        // dialog.
        int returnVal = chooser.showDialog(this, Messages.getString(
                "TerrainReconditionerWiz_Filename_Chooser_Select"));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File path = chooser.getSelectedFile();
            // matches tests the whole string and is case-sensitive, so "roads.shp" is kept as is
            // while "roads.SHP" goes to the else branch.
            if (path.toString().matches(".*\\.shp")) {
                buildFileField.setText(path.toString());
            } else {
                // Any other name has its extension removed through DataTimeUtil and then gets
                // ".shp" added, so the field always ends in ".shp".
                String temp = DataTimeUtil.removeExtension(path.toString());
                buildFileField.setText(temp + ".shp");
            }
            final ModelRegistry dm2 = ModelRegistry.getInstance();
            // Stores the chosen file's parent so the next chooser, build or burn, opens there.
            dm2.setLastDirectory(path.getParent());
        }
    }

    /**
     * Same steps as browseBuildFile, but with the burn chooser title and writing to burnFileField.
     */
    private void browseBurnFile() {
        final ModelRegistry dm = ModelRegistry.getInstance();
        String bdir = dm.getLastDirectory();
        JFileChooser chooser = new JFileChooser(bdir);
        chooser.setDialogTitle(Messages.getString("TerrainReconditionerWizBurn_Filename_Chooser"));
        Dimension dimension = new Dimension(600, 400);
        chooser.setMinimumSize(dimension);
        chooser.setPreferredSize(dimension);
        // As with the build chooser, only the SHP filter is offered.
        chooser.setAcceptAllFileFilterUsed(false);
        // Create shapefile filter
        FileNameExtensionFilter textFilter = new FileNameExtensionFilter("SHP (*.shp)", "shp");
        chooser.addChoosableFileFilter(textFilter);
        String currentValue = burnFileField.getText();
        // Preselects whatever the burn path field currently holds.
        chooser.setSelectedFile(new File(currentValue));

        int returnVal = chooser.showDialog(this, Messages.getString(
                "TerrainReconditionerWiz_Filename_Chooser_Select"));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File path = chooser.getSelectedFile();
            // The same case-sensitive whole-string test decides whether the name is used as
            // chosen.
            if (path.toString().matches(".*\\.shp")) {
                burnFileField.setText(path.toString());
            } else {
                // Names not ending in lowercase ".shp" are rewritten to end in ".shp" before they
                // reach the field.
                String temp = DataTimeUtil.removeExtension(path.toString());
                burnFileField.setText(temp + ".shp");
            }
            final ModelRegistry dm2 = ModelRegistry.getInstance();
            // Shared with the build chooser through the registry, so either browse updates where
            // the other starts.
            dm2.setLastDirectory(path.getParent());
        }
    }
}
