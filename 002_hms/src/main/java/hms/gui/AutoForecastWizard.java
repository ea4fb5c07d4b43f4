/*
 * Runs a six-card Swing wizard that collects a forecast name, a basin, a look-back source and one
 * or more forecast sources, then builds and runs a ForecastImportJob. Next calls advance, which
 * validates the current step, completes it, increments step, moves the CardLayout one card forward
 * and retitles the frame. Back calls goBack, which does the reverse. The step counter, the card on
 * show and the title map must stay in step, so every move changes step by exactly one. Leaving
 * step 3 executes a ProcessingWorker. runForecast reads the chosen widgets, shares cancelFlag with
 * the job and turns the job's property events into progress, status, close or failure handling.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinNameComparator;
import hms.model.basin.BasinModel;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.Subbasin2;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.type.DiscretizationType;
import hms.model.data.ModelRegistry;
import hms.model.data.validation.NameValidator;
import hms.model.element.ElementType;
import hms.model.forecast.ForecastImportJob;
import hms.model.forecast.ForecastImportJobBuilder;
import hms.model.forecast.ForecastVariable;
import hms.model.forecast.GfsSource;
import hms.model.forecast.HrrrSource;
import hms.model.forecast.NamSource;
import hms.model.forecast.RtmaSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import hms.gui.components.PathTextField;
import hms.gui.components.table.BasinTable;
import hms.gui.components.table.CenteredCellRenderer;
import hms.gui.components.table.DataTableModel;
import hms.gui.components.table.WizardListener;

/**
 * Implements WizardListener so that activating a row in the basin table advances the wizard the
 * same way Next does.
 */
public class AutoForecastWizard extends BaseWizardFrame implements WizardListener {

    /**
     * Holds the six step panels in the order they are added. Navigation uses next and previous
     * rather than show-by-name, so card position must match the step index.
     */
    private Container cards;
    private CardLayout cardLayout;


    // Control Buttons
    private JButton backButton;
    /**
     * Its listener only advances while its label equals the Next message text.
     */
    private JButton nextButton;
    /**
     * Reads Cancel until the last card, where it is relabelled Close. It does the same thing in
     * both cases.
     */
    private JButton cancelButton;

    // Processing
    private JLabel processingLabel;
    private JProgressBar progressBar;
    /**
     * Handed to the import job through withCancelFlag. Setting it true from the Cancel button is
     * the only abort signal the job receives from this frame.
     */
    AtomicBoolean cancelFlag; // True to signal abort

    /**  The wizard step (0-N) that is currently being displayed. */
    private int step;

    /** The title to apply at each step. */
    private Map stepTitles;

    /**
     * The forecast name. It also names the met model, the job's met name and the subfolder under
     * the project's data directory.
     */
    private PathTextField nameField;
    /**
     * Column 0 of its model holds the basin name that validation and runForecast look up.
     */
    private BasinTable basinTable;

    /**
     * The only look-back source. It must be ticked before the look-back step can be left.
     */
    private JCheckBox rtmaBox;

    /**
     * One of three forecast sources. At least one of them must be ticked to leave the forecast
     * step.
     */
    private JCheckBox hrrrBox;

    private JCheckBox namBox;

    private JCheckBox gfsBox;

    /** Class logger. */
    private static final Logger LOGGER = Logger.getLogger(AutoForecastWizard.class.getName());

    /**
     * Builds the whole wizard and makes it visible straight away, so constructing one is enough to
     * show it.
     */
    public AutoForecastWizard(){
        initialize();
    }

    /**
     * Initialize the forecast wizard
    */
    public void initialize() {

        initFrame();
        // A fresh flag per wizard means cancelling one wizard only affects the job started from
        // this instance.
        cancelFlag = new AtomicBoolean(false);
        addWindowListener(new WizardWindowListener(this));

        setTitle(Messages.getString("AutoForecastWizNameTitle"));
        setIconImage(IconResources.getIcon("VORTEX_ICON").getImage());
        setMinimumSize(new Dimension(600, 400));
        setLayout(new BorderLayout());

        // The cards must exist before anything shows them. createCards also resets step to 0 so it
        // matches the first card.
        createCards();

        createButtons();

        // Keys 0 to 5 are the step values. The map is raw, so callers cast the looked-up title to
        // String.
        stepTitles = new HashMap<>();
        stepTitles.put(0, Messages.getString("AutoForecastWizNameTitle"));
        stepTitles.put(1, Messages.getString("AutoForecastWizBasinTitle"));
        stepTitles.put(2, Messages.getString("AutoForecastWizLookBackTitle"));
        stepTitles.put(3, Messages.getString("AutoForecastWizForecastTitle"));
        stepTitles.put(4, Messages.getString("AutoForecastWizProcessingTitle"));
        stepTitles.put(5, Messages.getString("AutoForecastWizCompleteTitle"));

        add(cards, BorderLayout.CENTER);
        // The wizard is centred on the main application frame before it is made visible.
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);

    }


    /**
     * The string keys only identify the cards. The wizard never shows a card by key, so the add
     * order defines the step order.
     */
    private void createCards(){
        cards = new Container();
        cardLayout = new CardLayout();
        cards.setLayout(cardLayout);
        step = 0;
        cards.add("Step One", createNamePanel());
        cards.add("Step Two", createBasinPanel());
        cards.add("Step Three", createLookBackPanel());
        cards.add("Step Four", createForecastPanel());
        cards.add("Step Five", createProcessingPanel());
        cards.add("Step Six", createCompletePanel());
    }



    private void createButtons(){
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        backButton = new JButton(Messages.getString("AutoForecastWizBack"));
        backButton.setToolTipText(Messages.getString("AutoForecastWizBackTT"));
        // The first card has nowhere to go back to, so Back starts disabled.
        backButton.setEnabled(false);
        backButton.addActionListener(e-> goBack());

        nextButton = new JButton(Messages.getString("AutoForecastWizNext"));
        nextButton.setToolTipText(Messages.getString("AutoForecastWizNextTT"));
        nextButton.addActionListener(e -> {
            // Clicks do nothing unless the label is the Next text. Nothing in this class changes
            // that label.
            if (nextButton.getText().equals(Messages.getString("AutoForecastWizNext"))) {
                advance();
            }
        });

        cancelButton = new JButton(Messages.getString("AutoForecastWizCancel"));
        cancelButton.setToolTipText(Messages.getString("AutoForecastWizCancelTT"));
        cancelButton.addActionListener(e-> {
            // The frame is hidden and disposed first, then the shared flag is raised so a running
            // import can stop. Closing from the last card takes the same path.
            setVisible(false);
            dispose();
            cancelFlag.set(true); // Signal cancel
        });

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);

        add(buttonPanel, BorderLayout.SOUTH);

    }


    /**
     * Advance the Auto Forecast Wizard.
     */
    final void advance() {

        // A failed check leaves step and card unchanged. Each validator shows its own dialog
        // before returning false.
        if (!validateStep()) return;

        // Runs before step is incremented, so it acts on the step just finished. For example,
        // leaving step 3 starts processing, and step then becomes 4, the processing card.
        completeStep();

        step++;
        backButton.setEnabled(true);

        // While the import runs on card 4, both Back and Next are disabled. Only importFailed
        // re-enables Back.
        if(step == 4){
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        // On the final card only the Cancel button remains, relabelled Close.
        if(step == 5){
            backButton.setVisible(false);
            nextButton.setVisible(false);
            cancelButton.setText(Messages.getString("AutoForecastWizClose"));
            cancelButton.setToolTipText(Messages.getString("AutoForecastWizCloseTT"));
        }

        // The card moves after step is updated, so the title lookup uses the new step.
        cardLayout.next(cards);
        setTitle((String)stepTitles.get(step));

    }


    /**
     * The import failed (a download or the import of the downloads): the message list and the page
     * say so with the forecast's name and the reason, the import's downloads go from the project's
     * data folder, and Back leads to the sources again.
     */
    void importFailed(Object reason){
        // The forecast name and the failure reason are passed as format arguments 0 and 1 of the
        // localized pattern.
        String message = MessageFormat.format(Messages.getString("AutoForecast_ImportFailed"), nameField.getText(), reason);
        ErrorProcessor.notifyError(Messages.getString("Global_Error_Prefix") + message, ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST);
        processingLabel.setText(message);
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
        progressBar.setValue(0);
        // This is the same folder runForecast gives the job as its output directory, so removing
        // it discards this job's downloads.
        Path dataDir = Paths.get(ModelRegistry.getInstance().projectDirectory(), "data", nameField.getText());
        if (Files.isDirectory(dataDir)) {
            try (Stream<Path> files = Files.walk(dataDir)) {
                // Reverse path order visits children before their parents, so a file such as
                // data/name/a is deleted before data/name itself. The boolean result of delete is
                // ignored.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            } catch (IOException ex) {
                // An I/O error while walking is logged as a warning, and the failure handling
                // continues.
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
            }
        }
        // Back becomes available again so the user can return to the forecast sources and retry.
        backButton.setEnabled(true);
    }

    private void goBack(){
        // There is no lower bound check here. Back is disabled on step 0, so it cannot be pressed
        // there.
        step--;
        cardLayout.previous(cards);
        // Next works on every card that Back leads to
        nextButton.setEnabled(true);
        // Back is only meaningful from step 1 up. It is disabled here and never re-enabled from
        // step 5, nor from step 4 unless its import failed.
        if(step==0){
            backButton.setEnabled(false);
        }

        // The title is refreshed from the map using the step just restored.
        setTitle((String)stepTitles.get(step));
    }

    /**
     * Validate the current step of the Auto Forecast Wizard.
     *
     * @return True if valid, false if invalid.
     */
    private boolean validateStep() {
        // Any step outside 0 to 4 is logged and treated as invalid, so advance stops.
        switch (step) {
            case 0:  return validateNameStep();
            case 1:  return validateBasinStep();
            case 2:  return validateLookBackStep();
            case 3:  return validateForecastStep();
            case 4:  return validateProcessingStep();
            default: return reportUnknownStep();
        }
    }


    /**
     * Complete the current step of the Auto Forecast Wizard.
     */
    private void completeStep() {
        // Only step 3 does real work: it starts the background processing. The other completions
        // are empty.
        switch (step) {
            case 0:  completeNameStep();
                    break;
            case 1:  completeBasinStep();
                    break;
            case 2:  completeLookBackStep();
                    break;
            case 3:  startProcessing();
                    break;
            case 4:  completeProcessingStep();
                    break;
            default:  reportUnknownStep();
        }
    }

    private boolean validateNameStep(){
        // The name makes the met model, its grids and the forecast: a name, as the create dialogs take it, used by none.
        Object name = NameValidator.getInstance().parseObject(nameField.getText(), new ParsePosition(0));
        // The name is accepted only if the validator parses it, and the name is not yet used by a
        // forecast, by a met model, or by any forecast variable in the data store. Any one clash
        // rejects it.
        if(name != null && ModelRegistry.getProject().getForecastManager().getForecast((String)name) == null
                && ModelRegistry.getProject().getMetProxy((String)name) == null
                && Stream.of(ForecastVariable.values()).allMatch(v -> ModelRegistry.getDataStore().isUnassigned(v.toDataVariable(), (String)name))) return true;

        JOptionPane.showMessageDialog(this, Messages.getString("AutoForecastWizNameInvalidSelection"),
                Messages.getString("AutoForecastWizInvalid"), JOptionPane.WARNING_MESSAGE);

        return false;
    }

    private boolean validateBasinStep(){

        // Get the selected basin
        int row = basinTable.getSelectedRow();
        // The check fails when no row is selected, or when the basin named in column 0 no longer
        // has a proxy. The table is filled only once, when the wizard is built.
        if(row < 0 || ModelRegistry.getInstance().getBasinProxy((String)basinTable.getModel().getValueAt(row, 0)) == null){
            JOptionPane.showMessageDialog(this, Messages.getString("AutoForecastWizBasinInfo"),
                    Messages.getString("AutoForecastWizInvalid"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        String basinName = (String)basinTable.getModel().getValueAt(row, 0);
        BasinModel basinProxy = ModelRegistry.getInstance().getBasinProxy(basinName);
        Basin basinModel = basinProxy.getBasinModel();

        /* Basin validation logic:
                    1.) There are no invalid discretization types
                    2.) There are no subbasins with gridding mode NONE
                    3.) There are no subbasins using one of the listed loss rate methods
        */

        // Check for invalid discretization types
        List<DiscretizationType> dtList = basinModel.getElements(ElementType.SUBBASIN).stream()
                .map(Subbasin2.class::cast)
                .map(sub -> sub.getDiscretization().getType())
                .collect(Collectors.toList());

        // A subbasin with discretization NONE or FILE_SPECIFIED triggers a yes/no warning.
        Set<DiscretizationType> invalidTypes = new HashSet<>();
        invalidTypes.add(DiscretizationType.NONE);
        invalidTypes.add(DiscretizationType.FILE_SPECIFIED);

        if(!Collections.disjoint(dtList, invalidTypes)){
            // Only an explicit No stops the wizard here. Closing the dialog returns CLOSED_OPTION,
            // so validation goes on to the next check.
            if(JOptionPane.showConfirmDialog(this,
                    Messages.getString("AutoForecastWizBasinDiscritizationWarn"),
                    Messages.getString("AutoForecastWizInvalid"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                return false;
            }
        }

        // Check for invalid gridding mode
        Set<GriddingMode> gm = basinModel.getElements(ElementType.SUBBASIN).stream()
                .map(Subbasin2.class::cast)
                .map(Subbasin2::getGriddingMode)
                .collect(Collectors.toSet());

        // The gridding check and the loss-method check share a single warning dialog, shown once
        // if either one trips.
        boolean gridMode = false;

        if(gm.contains(GriddingMode.NONE)){
            gridMode = true;
        }

        // Check for the listed loss rate methods
        Set<LossMethodType> methods = basinModel.getElements(ElementType.SUBBASIN).stream()
                .map(Subbasin2.class::cast)
                .map(Subbasin2::getLossRateMethod)
                .collect(Collectors.toSet());

        // A subbasin using any of these loss methods sets the flag that leads to the warning.
        Set<LossMethodType> invalidMethods = new HashSet<>();
        invalidMethods.add(LossMethodType.EXPONENTIAL);
        invalidMethods.add(LossMethodType.GREEN_AMPT);
        invalidMethods.add(LossMethodType.GRIDDED_GREEN_AMPT);
        invalidMethods.add(LossMethodType.GRIDDED_SCS_LOSS);
        invalidMethods.add(LossMethodType.INITIAL_CONSTANT);
        invalidMethods.add(LossMethodType.LOSS_RATE_NONE);
        invalidMethods.add(LossMethodType.SCS_LOSS);
        invalidMethods.add(LossMethodType.SMITH_PARLANGE);
        invalidMethods.add(LossMethodType.UNSPECIFIED_LOSS_RATE);

        boolean lossMethod = false;
        if(!Collections.disjoint(methods, invalidMethods)){
            lossMethod = true;
        }

        // Unlike the discretization warning, only an explicit Yes continues here. No or closing
        // the dialog keeps the wizard on the basin step.
        if(gridMode || lossMethod){
            return JOptionPane.showConfirmDialog(this,
                    Messages.getString("AutoForecastWizBasinContinuousWarn"),
                    Messages.getString("AutoForecastWizWarning"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        } else{
            return true;
        }

    }

    private boolean validateLookBackStep(){
        // Counts ticked look-back sources. There is only one checkbox, so the count is 0 or 1.
        int checks = 0;
        if(rtmaBox.isSelected()){
            checks++;
        }

        if(checks > 0) return true;

        JOptionPane.showMessageDialog(this, Messages.getString("AutoForecastWizLookBackInvalidSelection"),
                Messages.getString("AutoForecastWizInvalid"), JOptionPane.WARNING_MESSAGE);

        return false;
    }

    private boolean validateForecastStep(){
        // Any one of the three forecast sources is enough. The count only needs to exceed zero.
        int checks = 0;
        if(hrrrBox.isSelected()){
            checks++;
        }

        if(namBox.isSelected()){
            checks++;
        }

        if(gfsBox.isSelected()){
            checks++;
        }

        if(checks > 0) return true;

        JOptionPane.showMessageDialog(this, Messages.getString("AutoForecastWizForecastInvalidSelection"),
                Messages.getString("AutoForecastWizInvalid"), JOptionPane.WARNING_MESSAGE);

        return false;

    }

    /**
     * Nothing needs to be validated in this step.
     * @return true
     */
    private boolean validateProcessingStep(){
        // Reached when advance is called on the processing card. It lets the wizard move to the
        // final card.
        return true;
    }

    /**
     * Nothing is stored when the name step is left. runForecast reads the name field directly
     * later.
     */
    private void completeNameStep(){

    }

    /**
     * The basin choice is read from the table again in runForecast, not saved here.
     */
    private void completeBasinStep(){

    }

    /**
     * The look-back checkbox is read directly when the job is built.
     */
    private void completeLookBackStep(){

    }

    /**
     * A new worker is created and executed on every exit from step 3. After a failure, Back and
     * then Next again starts a fresh one.
     */
    private void startProcessing(){
        ProcessingWorker worker = new ProcessingWorker(this);
        worker.execute();
    }

    /**
     * Nothing is needed on leaving the processing card.
     */
    private void completeProcessingStep(){

    }

    /**
     * Requires a selected basin row. With no selection, getSelectedRow returns -1 and the table
     * lookup would fail. The basin step's validation ensures a row was selected.
     */
    final void runForecast(){

        // Get the name of the forecast
        String forecastName = nameField.getText();

        // Get the basin name
        int row = basinTable.getSelectedRow();
        String basinName = (String)basinTable.getModel().getValueAt(row, 0);

        // Get the data directory
        String dataDir = ModelRegistry.getInstance().projectDirectory() + File.separator + "data" + File.separator + forecastName;

        // Initialize the job builder
        ForecastImportJobBuilder fib = ForecastImportJob.builder()
                .withMetName(forecastName)
                .withBasinName(basinName)
                .withOutputDir(dataDir)
                .addVariable(ForecastVariable.PRECIPITATION)
                .addVariable(ForecastVariable.TEMPERATURE)
                .withCancelFlag(cancelFlag);

        // Set the forecast sources
        if(rtmaBox.isSelected()){
            fib.addSource(RtmaSource.create());
        }

        if(hrrrBox.isSelected()){
            fib.addSource(HrrrSource.create());
        }

        if(namBox.isSelected()){
            fib.addSource(NamSource.create());
        }

        if(gfsBox.isSelected()){
            fib.addSource(GfsSource.create());
        }

        ForecastImportJob job = fib.build();
        // Property names are matched case-insensitively. Events whose value has an unexpected type
        // are dropped without changing the display.
        job.addPropertyChangeListener(evt -> {
            if(evt.getPropertyName().equalsIgnoreCase("progress")){
                if(!(evt.getNewValue() instanceof Integer)){
                    return; // Bad state
                }

                // The first progress event switches the bar out of indeterminate mode. For
                // example, a value of 42 fills the bar to 42 of its 0 to 100 range and shows the
                // text 42%.
                int pct = (int) evt.getNewValue();
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(pct);
                progressBar.setString(pct+"%");
            }

            if(evt.getPropertyName().equalsIgnoreCase("status")){
                if(!(evt.getNewValue() instanceof String)){
                    return; // Bad state
                }

                String msg = (String)evt.getNewValue();
                // Status text replaces the processing label, including its initial localized text.
                processingLabel.setText(msg);
            }

            // Completion closes the wizard directly. The final card is not shown on this path.
            if(evt.getPropertyName().equalsIgnoreCase("complete")){
                // Close the forecast wizard
                setVisible(false);
                dispose();
            }

            // Errors (a failed download or import) are reported in the message list, on the page
            // and in the error dialog, and the downloads go. The wizard stays open on the
            // processing card with Back enabled and Next disabled.
            if(evt.getPropertyName().equalsIgnoreCase("error")){
                importFailed(evt.getNewValue());
                // DEFAULT_OPTION gives a single-button dialog. It appears after importFailed has
                // already updated the label, the bar and the Back button.
                JOptionPane.showConfirmDialog(this, evt.getNewValue(), Messages.getString("AutoForecastWizError"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
            }

        });

        // Starts the job with the listener already attached, so the first progress event is not
        // missed.
        job.execute();


    }



    /**
     * Method to report that the wizard is in an invalid state.
     *
     * @return false
     */
    private boolean reportUnknownStep() {
        // Logged as SEVERE so a step/card mismatch is recorded. The false return stops advance.
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }


    private JPanel createNamePanel(){
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BorderLayout());
        namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea nameText = new JTextArea(Messages.getString("AutoForecastWizNameInfo"));
        nameText.setEditable(false);
        nameText.setFont(getFont());
        nameText.setForeground(Color.BLACK);
        nameText.setBackground(this.getBackground());
        nameText.setLineWrap(true);
        nameText.setWrapStyleWord(true);

        JLabel nameLabel = new JLabel(Messages.getString("AutoForecastWizName"));
        nameLabel.setFont(getFont());
        nameLabel.setToolTipText(Messages.getString("AutoForecastWizNameTT"));

        // The default name is the current local time, formatted as day, month abbreviation,
        // four-digit year, underscore, then 24-hour hours and minutes. The month text depends on
        // the default locale.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("ddMMMyyyy_HHmm")
                .withZone(ZoneId.systemDefault());

        String nameStr = dtf.format(Instant.now());
        // The timestamp passes through the data store's getUniqueName before becoming the initial
        // text. The field checks input with the same NameValidator used when leaving the step.
        nameField = new PathTextField(ModelRegistry.getInstance().dataStore().getUniqueName(nameStr)
                 , NameValidator.getInstance());

        // Selecting the default name means the first keystroke replaces it.
        nameField.selectAll();

        nameLabel.setLabelFor(nameField);

        JPanel compPanel = new JPanel();
        compPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        compPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0 ,0));
        compPanel.add(nameLabel);
        compPanel.add(nameField);

        JTextArea continueText = new JTextArea(Messages.getString("AutoForecastWizNameContinue"));
        continueText.setEditable(false);
        continueText.setFont(getFont());
        continueText.setForeground(Color.BLACK);
        continueText.setBackground(this.getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);

        namePanel.add(nameText, BorderLayout.NORTH);
        namePanel.add(compPanel, BorderLayout.CENTER);
        namePanel.add(continueText, BorderLayout.SOUTH);

        return namePanel;
    }

    private JPanel createBasinPanel(){

        JPanel basinPanel = new JPanel();
        basinPanel.setLayout(new BorderLayout());
        basinPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea basinText = new JTextArea(Messages.getString("AutoForecastWizBasinInfo"));
        basinText.setEditable(false);
        basinText.setFont(getFont());
        basinText.setForeground(Color.BLACK);
        basinText.setBackground(this.getBackground());
        basinText.setLineWrap(true);
        basinText.setWrapStyleWord(true);

        String[] initialNames = new String[] {Messages.getString("AutoForecastWizBasinName"), Messages.getString("AutoForecastWizBasinDesc")};
        // The proxy list is sorted by BasinNameComparator, so table rows follow that order.
        List<BasinModel> proxies = ModelRegistry.getInstance().getBasinProxyList();
        proxies.sort(new BasinNameComparator());
        Object[][] initialData = new Object[proxies.size()][2];

        for(int i=0; i<proxies.size(); i++){
            BasinModel bp = proxies.get(i);
            initialData[i][0] = bp.getName();
            initialData[i][1] = bp.getDescription();
        }

        DataTableModel tableModel = new DataTableModel(initialData, initialNames);
        // Both columns are read-only, so the basin names read back in validation are the ones
        // loaded here.
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);

        basinTable = new BasinTable(tableModel);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        // Single-row selection makes getSelectedRow identify the one chosen basin.
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        // With row actions enabled and this wizard registered, activating a row calls
        // rowsActivated, which advances.
        basinTable.setRowActionEnabled(true);
        basinTable.addWizardListener(this);

        // Set the name column attributes
        TableColumnModel tcm = basinTable.getColumnModel();
        TableColumn tc1 = tcm.getColumn(0);
        CenteredCellRenderer ccr1 = new CenteredCellRenderer();
        ccr1.setHorizontalAlignment(SwingConstants.LEADING);
        tc1.setCellRenderer(ccr1);
        // The name column may shrink to 50 but never grows past 250. Extra width goes to the last
        // column because of AUTO_RESIZE_LAST_COLUMN.
        tc1.setMinWidth(50);
        tc1.setPreferredWidth(110);
        tc1.setMaxWidth(250);

        // Set the description column attributes
        TableColumn tc2 = tcm.getColumn(1);
        CenteredCellRenderer ccr2 = new CenteredCellRenderer();
        ccr2.setHorizontalAlignment(SwingConstants.LEADING);
        tc2.setCellRenderer(ccr2);
        tc2.setMinWidth(50);
        tc2.setPreferredWidth(275);
        tc2.setMaxWidth(800);

        // Select the first basin
        if(basinTable.getRowCount() > 0) {
            basinTable.addRowSelectionInterval(0,0);
        }

        JScrollPane basinScrollPane = new JScrollPane(basinTable);
        // The horizontal scrollbar is always shown, even when the columns fit.
        basinScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        basinScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel compPanel = new JPanel();
        compPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5 ,2));
        compPanel.setLayout(new BorderLayout());
        compPanel.add(basinScrollPane, BorderLayout.CENTER);

        JTextArea continueText = new JTextArea(Messages.getString("AutoForecastWizBasinContinue"));
        continueText.setEditable(false);
        continueText.setFont(getFont());
        continueText.setForeground(Color.BLACK);
        continueText.setBackground(this.getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);


        basinPanel.add(basinText, BorderLayout.NORTH);
        basinPanel.add(compPanel, BorderLayout.CENTER);
        basinPanel.add(continueText, BorderLayout.SOUTH);

        return basinPanel;
    }

    private JPanel createLookBackPanel(){

        JPanel lbPanel = new JPanel();
        lbPanel.setLayout(new BorderLayout());
        lbPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea lbText = new JTextArea(Messages.getString("AutoForecastWizLookBackInfo"));
        lbText.setEditable(false);
        lbText.setFont(getFont());
        lbText.setForeground(Color.BLACK);
        lbText.setBackground(this.getBackground());
        lbText.setLineWrap(true);
        lbText.setWrapStyleWord(true);

        Box lbBox = Box.createVerticalBox();
        // The only look-back choice offered. It starts unticked, so the user must tick it to
        // continue.
        rtmaBox = new JCheckBox(Messages.getString("AutoForecastWizLookBackRtma"));
        rtmaBox.setFont(getFont());
        lbBox.add(rtmaBox);

        JPanel compPanel = new JPanel();
        compPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        compPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0 ,0));
        compPanel.add(lbBox);

        JTextArea continueText = new JTextArea(Messages.getString("AutoForecastWizLookBackContinue"));
        continueText.setEditable(false);
        continueText.setFont(getFont());
        continueText.setForeground(Color.BLACK);
        continueText.setBackground(this.getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);

        lbPanel.add(lbText, BorderLayout.NORTH);
        lbPanel.add(compPanel, BorderLayout.CENTER);
        lbPanel.add(continueText, BorderLayout.SOUTH);

        return lbPanel;
    }

    private JPanel createForecastPanel(){

        JPanel fcPanel = new JPanel();
        fcPanel.setLayout(new BorderLayout());
        fcPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea fcText = new JTextArea(Messages.getString("AutoForecastWizForecastInfo"));
        fcText.setEditable(false);
        fcText.setFont(getFont());
        fcText.setForeground(Color.BLACK);
        fcText.setBackground(this.getBackground());
        fcText.setLineWrap(true);
        fcText.setWrapStyleWord(true);

        Box fcBox = Box.createVerticalBox();
        // All three forecast sources start unticked.
        hrrrBox = new JCheckBox(Messages.getString("AutoForecastWizForecastHrrr"));
        hrrrBox.setFont(getFont());
        namBox = new JCheckBox(Messages.getString("AutoForecastWizForecastNam"));
        namBox.setFont(getFont());
        gfsBox = new JCheckBox(Messages.getString("AutoForecastWizForecastGfs"));
        gfsBox.setFont(getFont());
        fcBox.add(hrrrBox);
        fcBox.add(namBox);
        fcBox.add(gfsBox);

        JPanel compPanel = new JPanel();
        compPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        compPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0 ,0));
        compPanel.add(fcBox);

        JTextArea continueText = new JTextArea(Messages.getString("AutoForecastWizForecastContinue"));
        continueText.setEditable(false);
        continueText.setFont(getFont());
        continueText.setForeground(Color.BLACK);
        continueText.setBackground(this.getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);

        fcPanel.add(fcText, BorderLayout.NORTH);
        fcPanel.add(compPanel, BorderLayout.CENTER);
        fcPanel.add(continueText, BorderLayout.SOUTH);

        return fcPanel;

    }

    private JPanel createProcessingPanel(){

        JPanel procPanel = new JPanel(new GridBagLayout());


        JPanel compPanel = new JPanel();
        compPanel.setLayout(new BoxLayout(compPanel, BoxLayout.Y_AXIS));

        // Status events from the import replace this label's text, and so does importFailed.
        processingLabel = new JLabel(Messages.getString("AutoForecastWizProcessing_L"));
        JPanel lblPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        lblPanel.add(processingLabel);
        compPanel.add(lblPanel);

        // The 0 to 100 range matches the percentage in progress events. The bar stays
        // indeterminate until the first one arrives.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel progPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progPanel.add(progressBar);
        compPanel.add(progPanel);

        procPanel.add(compPanel);

        return procPanel;
    }

    private JPanel createCompletePanel(){

        JPanel compPanel = new JPanel(new GridBagLayout());
        // A single centred message card. Completion normally closes the wizard before this card
        // can be reached.
        compPanel.add(new JLabel(Messages.getString("AutoForecastWizComplete_L")));

        return compPanel;
    }


    /**
     * Main entry point that displays this wizard.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {

        // Set the system look and feel.
        try {
            // Switches to the platform look and feel. If that fails, the stack trace is printed
            // and the default look and feel is kept.
            UIManager.setLookAndFeel ( UIManager.getSystemLookAndFeelClassName() );
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }

        // Initialize and display the wizard
        new AutoForecastWizard();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rowsActivated(List rows, int column) {
        // The rows and column are ignored. This advances from whichever step is current, with that
        // step's validation applied.
        advance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void activationCleared() {
        // Clearing the activation needs no action in this wizard.
        return;
    }
}
