package hms.gui.results.animation;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.io.TimeUtil;
import hms.map.color.ColorRamp;
import hms.map.spatial.SpatialResultsLayer;
import hms.map.spatial.animation.AnimationListener;
import hms.map.spatial.animation.AnimationPlayer;
import hms.map.spatial.animation.AnimationSettings;
import hms.map.spatial.animation.AnimationSettingsBuilder;
import hms.map.animation.tiles.BasinTileBuilder;
import hms.map.animation.tiles.TileProcessor;
import hms.map.animation.tiles.VariableIndex;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.element.ComputeResult;
import hms.variables.hdf.HdfResultsWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ItemListener;
import java.io.File;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Toolbar that selects a spatial result variable and drives its map animation. Index 0 of the
 * variable combo is always the "none" entry, and controls are enabled only once an animation has
 * been prepared.
 */
public class AnimationToolbar extends JToolBar implements AnimationListener {
	
	/** The skip to first icon. */
	private Icon skipToFirstIcon = IconResources.getIcon("TOOLBAR_SkipToFirst");

	/** The step back enabled icon. */
	private Icon stepBackEnabledIcon = IconResources.getIcon("TOOLBAR_StepBackEnabled");

	/** The step back disabled icon. */
	private Icon stepBackDisabledIcon = IconResources.getIcon("TOOLBAR_StepBackDisabled");

	/** The play enabled icon. */
	private Icon playEnabledIcon = IconResources.getIcon("TOOLBAR_PlayEnabled");

	/** The play disabled icon. */
	private Icon playDisabledIcon = IconResources.getIcon("TOOLBAR_PlayDisabled");

	/** The pause enabled icon. */
	private Icon pauseEnabledIcon = IconResources.getIcon("TOOLBAR_PauseEnabled");

	/** The pause disabled icon. */
	private Icon pauseDisabledIcon = IconResources.getIcon("TOOLBAR_PauseDisabled");

	/** The stop enabled icon. */
	private Icon stopEnabledIcon = IconResources.getIcon("TOOLBAR_StopEnabled");

	/** The stop disabled icon. */
	private Icon stopDisabledIcon = IconResources.getIcon("TOOLBAR_StopDisabled");

	/** The step forward enabled icon. */
	private Icon stepForwardEnabledIcon = IconResources.getIcon("TOOLBAR_StepForwardEnabled");

	/** The step forward disabled icon. */
	private Icon stepForwardDisabledIcon = IconResources.getIcon("TOOLBAR_StepForwardDisabled");

	/** The skip to last icon. */
	private Icon skipToLastIcon = IconResources.getIcon("TOOLBAR_SkipToLast");
	
	/** The settings icon. */
	private Icon settingsIcon = IconResources.getIcon("TOOLBAR_AnimationSettings");
	
	/** The variable combo box. */
	JComboBox variableCombo = new JComboBox();
	
	/** The skip to first button. */
	private JButton skipToFirstButton = new JButton(skipToFirstIcon);
	
	/** The step back button. */
	private JButton stepBackButton = new JButton(stepBackEnabledIcon);
	
	/** The play button. */
	private JButton playButton = new JButton(playEnabledIcon);
	
	/** The pause button. */
	private JButton pauseButton = new JButton(pauseDisabledIcon);
	
	/** The stop button. */
	private JButton stopButton = new JButton(stopDisabledIcon);
	
	/** The step forward button. */
	private JButton stepForwardButton = new JButton(stepForwardEnabledIcon);
	
	/** The skip to last button. */
	private JButton skipToLastButton = new JButton(skipToLastIcon);
	
	/** The settings button. */
	private JButton settingsButton = new JButton(settingsIcon);
	
	/** The time slider. */
	TimeSlider timeSlider;
	
	/** The animation controller. */
	AnimationPlayer animationController = new AnimationPlayer();
	
	/** The animation model. */
	AnimationSettings animationModel = new AnimationSettingsBuilder().build();
	
	/** The animation renderer. */
	private final SpatialResultsLayer animationRenderer = new SpatialResultsLayer();
	
	/** The basin model. */
	Basin basinModel;
	
	/** The spatial helper. */
	private BasinChangeListener spatialHelper;
	
	/** The basin tiles. */
	BasinSelectionListener basinTiles;
	
	/** The prepared result. */
	private SpatialVariableType preparedResult = null;
	
	/** The ui sync. */
	ComputeStateListener uiSync;
	
	/** The toolbar listener. */
	private ProjectChangeListener toolbarListener = new ProjectChangeListener(this);
	
	/** The run listener. */
	private ScenarioChangeListener runListener;
	
	/** The forecast listener. */
	private DataChangeListener forecastListener;
	
	/** The forecast totalizer. */
	private ModelChangeListener forecastTotalizer;
	
	/** The optimization listener. */
	private OptimizationChangeListener optimizationListener;
	
	/** The monte carlo listener. */
	private SeriesChangeListener monteCarloListener;
	
	/** The key handler. */
	private KeyHandler keyHandler = new KeyHandler(this);
	
	/** The item listener. */
	private ItemListener itemListener = new VariableSelectionListener(this);
	
	/** Indicates that the animation is playing. */
	private boolean playing = false;
	
	/**
	 * Instantiates a new animation toolbar.
	 */
	public AnimationToolbar() {
		// Order matters: layoutControls creates timeSlider, which addListeners and
		// updateEnabledState both use.
		super(Messages.getString("AnimationToolbarTitle"));

		setFloatable(true);
		layoutControls();
		addListeners();

		if (null != ModelRegistry.getSelectedBasin()) { basinModel = ModelRegistry.getSelectedBasin().getBasinModel(); }
		updateEnabledState();
		spatialHelper = new BasinChangeListener(this);
		if (null != basinModel) {
			// Tile selection is tracked only when a basin is selected when the toolbar is built.
			basinTiles = new BasinSelectionListener(this, basinModel);
		}
		animationController.addListener(animationRenderer);
	}
	
	/**
	 * Refresh managers.
	 */
	final void refreshManagers() {
		// Old listeners are unregistered first, so the managers of a previous project stop calling
		// back into this toolbar.
		if (null != runListener) {
			runListener.unregister();
		}
		if (null != forecastListener) {
			forecastListener.unregister();
		}
		if (null != forecastTotalizer) {
			forecastTotalizer.unregister();
		}
		if (null != optimizationListener) {
			optimizationListener.unregister();
		}
		if (null != monteCarloListener) {
			monteCarloListener.unregister();
		}
		if (null != ModelRegistry.getProject()) {
			runListener = new ScenarioChangeListener(this, ModelRegistry.getProject().getRunManager());
			forecastListener = new DataChangeListener(this, ModelRegistry.getProject().getForecastManager());
			forecastTotalizer = new ModelChangeListener(this, ModelRegistry.getProject().getForecastManager());
			optimizationListener = new OptimizationChangeListener(this, ModelRegistry.getProject().getOptimizationManager());
			monteCarloListener = new SeriesChangeListener(this, ModelRegistry.getProject().getMonteCarloManager());
		}
		else {
			// With no project open, all manager listeners are cleared.
			runListener = null;
			forecastListener = null;
			forecastTotalizer = null;
			optimizationListener = null;
			monteCarloListener = null;
		}
	}

	/**
	 * Enables or disables the animation controls, depending on whether
	 * a basin model and the main frame are available.
	 */
	final void updateEnabledState() {
		if (null == basinModel || null == Hms.hmsFrame()) {
			setEnabled(false);
			refreshComboItems();
			settingsButton.setEnabled(false);
			variableCombo.setEnabled(false);
			setControlsEnabled(false);
			// Without a basin model or main frame, any running animation is stopped and its map
			// overlay cleared.
			stopAnimation();
		} else {
			ensureAnimationFile();
			// Removing before adding keeps the key handler registered once, even though this
			// method runs many times.
			Hms.hmsFrame().removeKeyListener(keyHandler);
			Hms.hmsFrame().addKeyListener(keyHandler);
			if (null != Hms.hmsFrame().getDesktop()) {
				Hms.hmsFrame().getDesktop().removeKeyListener(keyHandler);
				Hms.hmsFrame().getDesktop().addKeyListener(keyHandler);
			}
			if (null != Hms.hmsFrame().getActiveMapPanel()) {
				Hms.hmsFrame().getActiveMapPanel().removeKeyListener(keyHandler);
				Hms.hmsFrame().getActiveMapPanel().addKeyListener(keyHandler);
			}
			refreshComboItems();
			settingsButton.setEnabled(ModelRegistry.getCurrentCompute() != null);
			variableCombo.setEnabled(true);
			setEnabled(true);
			refreshAnimationState();
		}
	}

	/**
	 * Ensure animation file.
	 */
	private void ensureAnimationFile() {
		String temp = AnimationSettings.getAnimationFilePath();
		// An existing settings file is loaded into the current model. Otherwise the defaults
		// replace the model and are saved when a path is known.
		if (null != temp && Paths.get(temp).toFile().exists()) {
			animationModel.loadSettings(temp);
		} else {
			// Create a default model, and possibly a settings file
			animationModel = new AnimationSettingsBuilder().build();
			if (null != temp) {
				animationModel.saveSettings(temp);
			}
		}
		// The color file takes the range of a prepared animation's variable (prepareAnimation):
		// before one, none is written with the settings' range.
		if (null != preparedResult) {
			prepareAnimationFile();
		}
	}

	/**
	 * Prepare animation file.
	 */
	private void prepareAnimationFile() {
		// Each variable has its own color file. A missing file is created with the variable's
		// default range at 0.5 opacity before it is loaded.
		String temp = AnimationSettings.getXmlFilePath(animationModel.getVariable().name());
		if (null != temp) {
			File file = Paths.get(temp).toFile();
			if (!file.exists()) {
				ColorRamp.builder(file.getName(), temp).
				minimum(animationModel.getMinValue()).
				maximum(animationModel.getMaxValue()).
				opacity(0.5).save();
			}
			animationModel.setColorManager(ColorRamp.getCache().load(temp));
		}
	}

	/**
	 * Refresh animation state.
	 */
	final void refreshAnimationState() {
		// Index 0 is the "none" entry, so selecting it stops the animation instead of preparing
		// one.
		if (null != ModelRegistry.getCurrentCompute() &&
				variableCombo.getSelectedIndex() != 0) {
			prepareAnimationAsync();
		} else {
			stopAnimation();
			setControlsEnabled(false);
		}
	}

	/**
	 * Refresh combo items.
	 */
	final void refreshComboItems() {
		// The item listener is detached while the model is replaced, so rebuilding the list does
		// not trigger a refresh.
		variableCombo.removeItemListener(itemListener);
		
		Object selected = variableCombo.getSelectedItem();
		List<String> resultsNames = new ArrayList<>();
		resultsNames.add(Messages.getString("MainFrame_CurrentCompute_None"));
				
		ComputeResult result = ModelRegistry.getCurrentCompute();
		// Variables are read from the results file only when the basin has tiles to draw them on;
		// otherwise only "none" is offered.
		if (null != result && null != basinModel && !new BasinTileBuilder(basinModel).getIndex().isEmpty()) {
			// Load options from solution files.
			HdfResultsWriter resultsReader = new HdfResultsWriter(result.getOutput(null).getSpatialResultsFile(true),false);
			Collection<SpatialVariable> vars = resultsReader.readVariables();
			if (null != vars) {
				for (SpatialVariable v : vars) {
					// Entries are unique by type name, so repeated variables in the file appear
					// once.
					if (!resultsNames.contains(v.getType().name())) {
						resultsNames.add(v.getType().name());
					}
				}
			}
		}
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel(resultsNames.toArray(new String[resultsNames.size()]));
		variableCombo.setModel(comboModel);
		// The previous choice is restored only if it still exists; otherwise the new model's
		// default selection applies.
		if (resultsNames.contains(selected)) {
			variableCombo.setSelectedItem(selected);
		}
		variableCombo.addItemListener(itemListener);
	}

	/**
	 * Sets the controls enabled.
	 *
	 * @param enabled the new controls enabled
	 */
	private void setControlsEnabled(boolean enabled) {
		skipToFirstButton.setEnabled(enabled);
		stepBackButton.setEnabled(enabled);
		playButton.setEnabled(enabled);
		pauseButton.setEnabled(enabled);
		stopButton.setEnabled(enabled);
		stepForwardButton.setEnabled(enabled);
		skipToLastButton.setEnabled(enabled);
		// timeSlider must already exist, which layoutControls ensures.
		timeSlider.setEnabled(enabled);
		settingsButton.setEnabled(enabled);
	}

	/**
	 * Prepare animation async.
	 */
	private void prepareAnimationAsync() {
		// The tile callback may run off the event dispatch thread, so all UI work is posted back
		// to it.
		TileProcessor.requestTiles((Boolean result) -> {
			SwingUtilities.invokeLater(() -> {
				if (result && null != ModelRegistry.getCurrentCompute() && null != getSelectedResult()) {
					setControlsEnabled(null != Hms.hmsFrame().getActiveMapPanel());
					try {
						prepareAnimation(false);
					} catch (IllegalArgumentException ex) {
						JOptionPane.showMessageDialog(Hms.hmsFrame(), ex.getMessage(), "Error Prepping Spatial Results Animation",
							JOptionPane.ERROR_MESSAGE);
						stopAnimation();
					}
				} else {
					// The compute and selection are checked again because they may have changed
					// while tiles were processed.
					if (null != ModelRegistry.getCurrentCompute() && null != getSelectedResult()) { // In case the state has changed while processing
						JOptionPane.showMessageDialog(Hms.hmsFrame(), "Unable to process basin geometry. Check that valid geometry exists.", "Error Processing Tiles", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		});
	}

	/**
	 * Prepare animation.
	 */
	final void prepareAnimation(boolean forceProcessing) {

		// Reloading is skipped when the same variable is already prepared, unless a forced reload
		// is requested, for example after a settings change.
		if (!forceProcessing && null != preparedResult && preparedResult.equals(getSelectedResult())) return;
		// With no map open nothing is prepared: the map opened next prepares the animation.
		if (null == Hms.hmsFrame().getActiveMapPanel()) return;
		preparedResult = getSelectedResult();

		if (null != preparedResult) {
			HdfResultsWriter resultsReader = new HdfResultsWriter(ModelRegistry.getCurrentCompute().getOutput(null).getSpatialResultsFile(true), true);

			SpatialVariable targetVariable = findSelectedVariable();
			if (targetVariable == null) {
				Logger.getLogger(AnimationToolbar.class.getName()).log(Level.WARNING,
						"Unable to find selected variable in results file. Please recompute.");
				preparedResult = null;
				return;
			}
			@SuppressWarnings("unchecked")
			NavigableSet<ZonedDateTime> ts = (NavigableSet<ZonedDateTime>) resultsReader.readTimes(targetVariable);
			// At least two time steps are needed to derive the interval
			if (ts.size() < 2) {
				Logger.getLogger(AnimationToolbar.class.getName()).log(Level.WARNING,
						"Insufficient data in the spatial results file to animate. Please review results.");
				preparedResult = null;
				return;
			}
			// The step is taken from the first two timestamps only, for example 00:00 and 00:15
			// give 15 minutes.
			int interval = (int) ChronoUnit.MINUTES.between(ts.first(),ts.higher(ts.first()));
			animationModel.setTimeRange(ts.first(), ts.last(), interval);
			if (!forceProcessing) {
				// A variable newly chosen: the legend spans its values over the whole run in every
				// subbasin (the file holds the variable once per subbasin), so that each frame shows
				// its own colours; a range applied in the settings is kept.
				double min = Double.POSITIVE_INFINITY;
				double max = Double.NEGATIVE_INFINITY;
				for (SpatialVariable variable : (Collection<SpatialVariable>) resultsReader.readVariables()) {
					if (!getSelectedResult().equals(variable.getType())) {
						continue;
					}
					for (ZonedDateTime time : ts) {
						variable.setTime(TimeUtil.toHecTime(time));
						for (double v : resultsReader.readValues(variable)) {
							if (!Double.isNaN(v) && v > -3.0E38) {
								min = Math.min(min, v);
								max = Math.max(max, v);
							}
						}
					}
				}
				if (min < max) {
					animationModel.setMinValue(min);
					animationModel.setMaxValue(max);
					// the settings file, which the toolbar reloads, and so the settings dialog, take the range too
					if (null != AnimationSettings.getAnimationFilePath()) {
						animationModel.saveSettings(AnimationSettings.getAnimationFilePath());
					}
					// and so does the variable's color file kept from an earlier compute
					// (prepareAnimationFile keeps one that exists)
					String colors = AnimationSettings.getXmlFilePath(getSelectedResult().name());
					if (null != colors && Paths.get(colors).toFile().exists()) {
						ColorRamp.fromFile(Paths.get(colors).getFileName().toString(), colors).minimum(min).maximum(max).save();
					}
				}
			}

			animationModel.setVariable(getSelectedResult());
			prepareAnimationFile();

			timeSlider.setTimeRange(animationModel.getStartTime(), animationModel.getEndTime(), animationModel.getStepCount());
			animationController.configure(
					animationModel.getStartTime(),
					animationModel.getEndTime(),
					animationModel.getStepCount(),
					animationModel.getFrameRate(),
					animationModel.isLoopPlay());

			VariableIndex varIndex = new BasinTileBuilder(basinModel).getIndex();
			animationRenderer.submitRender(Hms.hmsFrame().getActiveMapPanel(), resultsReader, animationModel, varIndex);
			animationRenderer.paint(animationModel.getStartTime(),null);

			setControlsEnabled(true);
			// Removing before adding keeps the player registered once on the map panel.
			Hms.hmsFrame().getActiveMapPanel().removeAnimationPlayer(animationController);
			Hms.hmsFrame().getActiveMapPanel().addAnimationPlayer(animationController);
		}
	}
	/**
	 * Find valid selected variable.*/
	private SpatialVariable findSelectedVariable() {
		HdfResultsWriter writer = new HdfResultsWriter(ModelRegistry.getCurrentCompute().getOutput(null).getSpatialResultsFile(true), false);
		Collection<SpatialVariable> vars = writer.readVariables();
		SpatialVariable targetVariable = null;
		for (SpatialVariable v : vars) {
			if (getSelectedResult().equals(v.getType())) {
				targetVariable = v;
				break;
			}
		}
		return targetVariable;
	}
	
	/**
	 * Stop animation.
	 */
	public void stopAnimation() {
		// Clearing the prepared result makes the next prepareAnimation reload instead of taking
		// the shortcut.
		preparedResult = null;
		animationRenderer.release();
		if (animationController != null) {
			animationController.stopAndRewind();
		}
		if (Hms.hmsFrame() != null &&
				Hms.hmsFrame().getActiveMapPanel() != null) {
			Hms.hmsFrame().getActiveMapPanel().clearAnimation();
		}
		setControlsEnabled(false);
	}

	/**
	 * Gets the selected result.
	 *
	 * @return the selected result
	 */
	private SpatialVariableType getSelectedResult() {
		try {
			// Non-variable entries such as "none" are not enum names, so valueOf throws and null
			// is returned.
			return SpatialVariableType.valueOf(variableCombo.getSelectedItem().toString());
		}
		catch (IllegalArgumentException arg) {
			return null;
		}
	}

	/*
	 * Layout the button panels.
	 */
	private void layoutControls() {
		
		this.setAlignmentY(Component.CENTER_ALIGNMENT);
		// Add results combo box.
		variableCombo.setMinimumSize(new Dimension(160, 20));
		variableCombo.setMaximumSize(new Dimension(160, 20));
		variableCombo.setPreferredSize(new Dimension(160, 20));
		add(variableCombo);
		
		JPanel buttonSpacer = new JPanel();
		buttonSpacer.setMinimumSize(new Dimension(5, 20));
		buttonSpacer.setMaximumSize(new Dimension(5, 20));
		buttonSpacer.setPreferredSize(new Dimension(5, 20));
		add(buttonSpacer);
		
		// The slider is created here, not at field initialization, and must exist before listeners
		// or enabled state are set.
		timeSlider = new TimeSlider(this);
		add(timeSlider);
		
		styleButton(skipToFirstButton);
		styleButton(stepBackButton);
		styleButton(playButton);
		styleButton(pauseButton);
		styleButton(stopButton);
		styleButton(stepForwardButton);
		styleButton(skipToLastButton);
		styleButton(settingsButton);

		//layouts each button into the panel.
		add(skipToFirstButton);
		add(stepBackButton);
		add(playButton);
		add(pauseButton);
		add(stopButton);
		add(stepForwardButton);
		add(skipToLastButton);
		add(settingsButton);
		
		settingsButton.setEnabled(false);
	}

	/**
	 * Applies the flat toolbar style and fixed size to a button.
	 *
	 * @param button the button to style
	 */
	private void styleButton(JButton button) {
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setMinimumSize(new Dimension(26, 26));
		button.setMaximumSize(new Dimension(26, 26));
		button.setPreferredSize(new Dimension(26, 26));
	}
	
	/**
	 * Adds the implemented listeners.
	 */
	private void addListeners() {
		
		variableCombo.addItemListener(itemListener);
		variableCombo.addMouseListener(new ComboMouseListener(this));
	
		//Action listeners to control what the toolbar buttons do.
		skipToFirstButton.addActionListener(new ResetAction(this));
		
		stepBackButton.addActionListener(new StepBackAction(this));
		
		playButton.addActionListener(new PlayAction(this));
		
		pauseButton.addActionListener(new DataRefreshListener(this));
		
		// Stop acts only while playing; when paused or idle it does nothing.
		stopButton.addActionListener(e -> {
			if (isPlaying()) {
				animationController.stopAndRewind();
			}
		});
		
		stepForwardButton.addActionListener(new UpdateListener(this));
		
		skipToLastButton.addActionListener(new SecondaryActionListener(this));
		
		timeSlider.addChangeListener(new SliderChangeListener(this));
		timeSlider.addKeyListener(keyHandler);
		
		animationController.addListener(this);

		settingsButton.addActionListener(new AnimationSettingsAction(this));
	}
	
	/**
	 * Step animation back.
	 */
	final void stepBack() {
		// Stepping is ignored while playing; playing follows the controller through
		// onPlayingChanged.
		if (!playing) {
			animationController.stepBackward();
		}
	}

	/**
	 * Step animation forward.
	 */
	final void stepForward() {
		if (!playing) {
			animationController.stepForward();
		}
	}
	
	/* (non-Javadoc)
	 * @see hms.map.spatial.animation.AnimationListener#onTimeChanged(java.time.ZonedDateTime)
	 */
	@Override
	public void onTimeChanged(ZonedDateTime date) {
		// Slider updates are suppressed while the user drags, so playback does not fight the drag.
		if (!timeSlider.getValueIsAdjusting()) {
			if (null != animationModel.getStartTime()) {
				timeSlider.setValue((int)ChronoUnit.MINUTES.between(animationModel.getStartTime(), date)/animationModel.getStepCount());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see hms.map.spatial.animation.AnimationListener#onPlayingChanged(boolean)
	 */
	@Override
	public void onPlayingChanged(boolean playing) {
		updatePlayIcons(playing);
	}

	/**
	 * Checks if is playing.
	 *
	 * @return true, if is playing
	 */
	boolean isPlaying() {
		return playing;
	}
	
	/**
	 * Indicates whether the toolbar or one of its direct child components has focus.
	 * @return true if the toolbar or one of its children has focus
	 */
	boolean hasFocusWithin() {
		// Only the toolbar and its direct children are checked, not deeper descendants.
		boolean focus = hasFocus();
		if (!focus) {
			for (Component c : getComponents()) {
				if (c.hasFocus()) {
					focus = true;
					break;
				}
			}
		}
		return focus;
	}
	
	/**
	 * Update play icons.
	 *
	 * @param isPlaying the is playing
	 */
	private void updatePlayIcons(boolean isPlaying) {
		// The controller's state is mirrored here; stepBack and stepForward rely on this flag.
		playing = isPlaying;
		if (playing) {
			stepBackButton.setIcon(stepBackDisabledIcon);
			stepForwardButton.setIcon(stepForwardDisabledIcon);
			playButton.setIcon(playDisabledIcon);
			pauseButton.setIcon(pauseEnabledIcon);
			stopButton.setIcon(stopEnabledIcon);
		} else {
			stepBackButton.setIcon(stepBackEnabledIcon);
			stepForwardButton.setIcon(stepForwardEnabledIcon);
			playButton.setIcon(playEnabledIcon);
			pauseButton.setIcon(pauseDisabledIcon);
			stopButton.setIcon(stopDisabledIcon);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see hms.map.spatial.animation.AnimationListener#paintFrame(java.time.ZonedDateTime, java.awt.Graphics)
	 */
	@Override
	public void paintFrame(ZonedDateTime time, Graphics g) {
		
	}

	/**
	 * Sets the animation visible.
	 *
	 * @param isVisible the new animation visible
	 */
	public void setAnimationVisible(boolean isVisible) {
		// Only showing stops playback; hiding has no effect.
		if (isVisible) {
			animationController.stop();
		}
	}
	
	/**
	 * Schedules an update of the enabled state on the event dispatch thread.
	 */
	public final void refreshLater() {
		// Lets callers off the event dispatch thread request a state refresh safely.
		SwingUtilities.invokeLater(this::updateEnabledState);
	}
}
