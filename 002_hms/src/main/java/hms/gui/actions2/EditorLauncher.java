/*
 * Opens the editor for a chosen basin or meteorologic method, or for the subbasin and reach
 * characteristic tables, using the basin, met model, project and child file names held in
 * CurrentData. Most methods share one path: return early if FrameLocator reports an editor already
 * open, hand off to the dialog manager when program settings enable it, and otherwise map the enum
 * value to a ModelDialog or to a DiscretizationFrame builder. Each ModelDialog created here gets a
 * ModelDialogListener that is also registered with MainFrameSupport. Enum values with no branch
 * open nothing.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.gui.diameter.BoundedRecessionDialog;
import hms.gui.diameter.BuildUpWashOffDialog;
import hms.gui.diameter.ConstantBasinSettingDialog;
import hms.gui.diameter.DiameterPercentTable;
import hms.gui.diameter.DynamicCanopyDialog;
import hms.gui.diameter.ErosionPanel;
import hms.gui.diameter.ExponentialLossDialog;
import hms.gui.diameter.FischerSedimentDialog;
import hms.gui.diameter.GriddedDeficitConstantDialog;
import hms.gui.diameter.GriddedGreenAmptDialog;
import hms.gui.diameter.GriddedScsLossDialog;
import hms.gui.diameter.GriddedSimpleBasinModelDialog;
import hms.gui.diameter.GriddedSimpleCanopyDialog;
import hms.gui.diameter.GriddedSoilMoistureAccountDialog;
import hms.gui.diameter.InitialConstantDialog;
import hms.gui.diameter.KinematicWaveRouteDialog;
import hms.gui.diameter.KinematicWaveTransformDialog;
import hms.gui.diameter.LagAndKRouteDialog;
import hms.gui.diameter.LagRouteDialog;
import hms.gui.diameter.LayeredGreenAmptDialog;
import hms.gui.diameter.ModelDialog;
import hms.gui.diameter.ModelDialogListener;
import hms.gui.diameter.ModifiedPulsRouteDialog;
import hms.gui.diameter.MonthlyConstantBaseflowDialog;
import hms.gui.diameter.MuskingumCungeRouteDialog;
import hms.gui.diameter.MuskingumRouteDialog;
import hms.gui.diameter.NlBoussinesqBaseflowDialog;
import hms.gui.diameter.NormalDepthRouteDialog;
import hms.gui.diameter.PercolationBasinSettingDialog;
import hms.gui.diameter.RecessionBaseflowDialog;
import hms.gui.diameter.ScsLossDialog;
import hms.gui.diameter.ScsTransformDialog;
import hms.gui.diameter.SedimentPanel;
import hms.gui.diameter.SimpleBasinModelDialog;
import hms.gui.diameter.SimpleCanopyDialog;
import hms.gui.diameter.SmithParlangeDialog;
import hms.gui.diameter.SnyderTransformDialog;
import hms.gui.diameter.SoilMoistureAccountDialog;
import hms.gui.diameter.StraddleStaggerRouteDialog;
import hms.gui.diameter.SwatSedimentDialog;
import hms.gui.diameter.TabularTransformDialog;
import hms.gui.basintable.BasinCharacteristicsDialog;
import hms.gui.basin.discretization.DiscretizationFrame;
import hms.gui.met.table.SnowParamDialog;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.CurrentData;
import hms.model.data.DataPaths;
import hms.model.element.ElementType;
import hms.model.met.MetProxy;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;
import hms.util.DataTimeUtil;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Several methods call getName() on the basin or met model taken from CurrentData, so one must be
 * current before they are called.
 */
class EditorLauncher {
	/**
	 * If an editor for this basin name and method is found, the basin is updated instead of
	 * opening a second editor; otherwise a DiscretizationFrame is built with the child file names
	 * as a set, so duplicate names collapse.
	 */
	static void openDiscretizationMethod(DiscretizationType discretizationMethod) {
		BasinModel basin = CurrentData.getBasin();
		if (FrameLocator.findEditor(basin.getName(), discretizationMethod) != null) {
			basin.update();
			return;
		}
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		DiscretizationFrame.createBuilder().setBasin(basin).setMethod(discretizationMethod).setChildFiles(new HashSet<>(childFiles)).show();
	}

	/**
	 * Opens the canopy dialog for SIMPLE, GRIDDED_SIMPLE or DYNAMIC; the open-editor check comes
	 * before the basin is read, so a repeat request while an editor is open does nothing.
	 */
	static void openGriddingMethod(GriddingMode griddingMode) {
		if (FrameLocator.isEditorOpen(griddingMode)) return;
		BasinModel basin = CurrentData.getBasin();
		// With the dialog manager enabled it owns the editor, and no ModelDialog or listener is
		// created here.
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, griddingMode);
			return;
		}
		ModelDialog modelDialog = null;
		// childFiles is a fixed-size list view over the array from CurrentData.getChildFiles(),
		// passed as-is to the dialog constructors.
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (griddingMode.equals(GriddingMode.SIMPLE)) {
			modelDialog = new SimpleCanopyDialog(getProject(), basin, childFiles, false);
		} else if (griddingMode.equals(GriddingMode.GRIDDED_SIMPLE)) {
			modelDialog = new GriddedSimpleCanopyDialog(getProject(), basin, childFiles, false);
		} else if (griddingMode.equals(GriddingMode.DYNAMIC)) {
			modelDialog = new DynamicCanopyDialog(getProject(), basin, childFiles, false);
		}
		// The listener wraps the dialog and is set on it before MainFrameSupport registers it, so
		// the dialog and the main frame hold the same listener instance.
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Same flow as openGriddingMethod for surface methods: SIMPLE and GRIDDED_SIMPLE each map to
	 * their own dialog.
	 */
	static void openBasinModel(SurfaceMethod basinModel) {
		if (FrameLocator.isEditorOpen(basinModel)) return;
		BasinModel basin = CurrentData.getBasin();
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, basinModel);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (basinModel.equals(SurfaceMethod.SIMPLE)) {
			modelDialog = new SimpleBasinModelDialog(getProject(), basin, childFiles, false);
		} else if (basinModel.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
			modelDialog = new GriddedSimpleBasinModelDialog(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Looks for an editor tied to this basin name first and only refreshes the basin if one
	 * exists, then falls back to the method-wide isEditorOpen check before opening anything.
	 */
	static void openLossMethod(LossMethodType lossMethod) {
		BasinModel basin = CurrentData.getBasin();
		if (FrameLocator.findEditor(basin.getName(), lossMethod) != null) {
			basin.update();
			return;
		}
		if (FrameLocator.isEditorOpen(lossMethod)) return;
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, lossMethod);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		// DEFICIT_CONSTANT and GREEN_AMPT open a DiscretizationFrame instead of a ModelDialog, so
		// modelDialog stays null and no listener is registered for them; the other listed types
		// each get a dialog.
		if (lossMethod.equals(LossMethodType.DEFICIT_CONSTANT)) {
			DiscretizationFrame.createBuilder().setBasin(basin).setMethod(lossMethod).setChildFiles(new HashSet<>(childFiles)).show();
		} else if (lossMethod.equals(LossMethodType.EXPONENTIAL)) {
			modelDialog = new ExponentialLossDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.GREEN_AMPT)) {
			DiscretizationFrame.createBuilder().setBasin(basin).setMethod(lossMethod).setChildFiles(new HashSet<>(childFiles)).show();
		} else if (lossMethod.equals(LossMethodType.GRIDDED_DEFICIT_CONSTANT)) {
			modelDialog = new GriddedDeficitConstantDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.GRIDDED_GREEN_AMPT)) {
			modelDialog = new GriddedGreenAmptDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.GRIDDED_SCS_LOSS)) {
			modelDialog = new GriddedScsLossDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
			modelDialog = new GriddedSoilMoistureAccountDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.INITIAL_CONSTANT)) {
			modelDialog = new InitialConstantDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.LAYERED_GREEN_AMPT)) {
			modelDialog = new LayeredGreenAmptDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.SCS_LOSS)) {
			modelDialog = new ScsLossDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.SMITH_PARLANGE)) {
			modelDialog = new SmithParlangeDialog(getProject(), basin, childFiles, false);
		} else if (lossMethod.equals(LossMethodType.SOIL_MOISTURE_ACCOUNT)) {
			modelDialog = new SoilMoistureAccountDialog(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Unlike openLossMethod, the method-wide isEditorOpen check runs before the basin is read, so
	 * findEditor and basin.update() are reached only when that check is false.
	 */
	static void openTransformMethod(TransformMethod transformMethod) {
		if (FrameLocator.isEditorOpen(transformMethod)) return;
		BasinModel basin = CurrentData.getBasin();
		if (FrameLocator.findEditor(basin.getName(), transformMethod) != null) {
			basin.update();
			return;
		}
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, transformMethod);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		// CLARK, MOD_CLARK and S_GRAPH_TRANSFORM go to a DiscretizationFrame without a listener;
		// KINEMATIC_WAVE, SCS_TRANSFORM, SNYDER and TABULAR_TRANSFORM get a ModelDialog with one.
		if (transformMethod.equals(TransformMethod.CLARK)) {
			DiscretizationFrame.createBuilder().setBasin(basin).setMethod(transformMethod).setChildFiles(new HashSet<>(childFiles)).show();
		} else if (transformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
			modelDialog = new KinematicWaveTransformDialog(getProject(), basin, childFiles, false);
		} else if (transformMethod.equals(TransformMethod.MOD_CLARK)) {
			DiscretizationFrame.createBuilder().setBasin(basin).setMethod(transformMethod).setChildFiles(new HashSet<>(childFiles)).show();
		} else if (transformMethod.equals(TransformMethod.SCS_TRANSFORM)) {
			modelDialog = new ScsTransformDialog(getProject(), basin, childFiles, false);
		} else if (transformMethod.equals(TransformMethod.SNYDER)) {
			modelDialog = new SnyderTransformDialog(getProject(), basin, childFiles, false);
		} else if (transformMethod.equals(TransformMethod.TABULAR_TRANSFORM)) {
			modelDialog = new TabularTransformDialog(getProject(), basin, childFiles, false);
		} else if (transformMethod.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
			DiscretizationFrame.createBuilder().setBasin(basin).setMethod(transformMethod).setChildFiles(new HashSet<>(childFiles)).show();
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Uses the same check order as openTransformMethod: method-wide open check, then a per-basin
	 * editor refresh, then the dialog manager.
	 */
	static void openBaseflowMethod(BaseflowMethod baseflowMethod) {
		if (FrameLocator.isEditorOpen(baseflowMethod)) return;
		BasinModel basin = CurrentData.getBasin();
		if (FrameLocator.findEditor(basin.getName(), baseflowMethod) != null) {
			basin.update();
			return;
		}
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, baseflowMethod);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (baseflowMethod.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
			modelDialog = new MonthlyConstantBaseflowDialog(getProject(), basin, childFiles, false);
		} else if (baseflowMethod.equals(BaseflowMethod.RECESSION)) {
			modelDialog = new RecessionBaseflowDialog(getProject(), basin, childFiles, false);
		} else if (baseflowMethod.equals(BaseflowMethod.NL_BOUSSINESQ)) {
			modelDialog = new NlBoussinesqBaseflowDialog(getProject(), basin, childFiles, false);
		} else if (baseflowMethod.equals(BaseflowMethod.LINEAR_RESERVOIR) || baseflowMethod.equals(BaseflowMethod
				.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
			DiscretizationFrame.createBuilder().setBasin(basin).setMethod(baseflowMethod).setChildFiles(new HashSet<>(childFiles)).show();
		} else if (baseflowMethod.equals(BaseflowMethod.BOUNDED_RECESSION)) {
			modelDialog = new BoundedRecessionDialog(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Met settings have no dialog-manager path: an editor found for this met model name is
	 * refreshed through met.update(), otherwise a SnowParamDialog launcher is shown for the
	 * setting.
	 */
	static void openSnowSetting(SnowMethod snowSetting) {
		MetProxy met = CurrentData.getMet();
		if (FrameLocator.findEditor(met.getName(), snowSetting) != null) {
			met.update();
			return;
		}
		SnowParamDialog.createLauncher().setMet(met).setSetting(snowSetting).show();
	}

	/**
	 * Same as openSnowSetting but for evapotranspiration methods; both kinds go through the
	 * SnowParamDialog launcher's setSetting.
	 */
	static void openMetSetting(EvapotranspirationMethod metSetting) {
		MetProxy met = CurrentData.getMet();
		if (FrameLocator.findEditor(met.getName(), metSetting) != null) {
			met.update();
			return;
		}
		SnowParamDialog.createLauncher().setMet(met).setSetting(metSetting).show();
	}

	/**
	 * Maps BUILD_UP_WASH_OFF to BuildUpWashOffDialog and MUSLE to ErosionPanel; this overload
	 * takes an ErosionMethod, while the one further down takes a SedimentRouteMethod.
	 */
	static void openErosionMethod(ErosionMethod mainGridding) {
		if (FrameLocator.isEditorOpen(mainGridding)) return;
		BasinModel basin = CurrentData.getBasin();
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, mainGridding);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (mainGridding.equals(ErosionMethod.BUILD_UP_WASH_OFF)) {
			modelDialog = new BuildUpWashOffDialog(getProject(), basin, childFiles, false);
		} else if (mainGridding.equals(ErosionMethod.MUSLE)) {
			modelDialog = new ErosionPanel(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Each of the eight listed route methods maps to its own dialog class; the open check and
	 * dialog-manager steps match openGriddingMethod.
	 */
	static void openRoutingMethod(RouteMethod routeMethod) {
		if (FrameLocator.isEditorOpen(routeMethod)) return;
		BasinModel basin = CurrentData.getBasin();
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, routeMethod);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (routeMethod.equals(RouteMethod.MUSKINGUM)) {
			modelDialog = new MuskingumRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.LAG)) {
			modelDialog = new LagRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.LAG_AND_K)) {
			modelDialog = new LagAndKRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.STRADDLE_STAGGER)) {
			modelDialog = new StraddleStaggerRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.MODIFIED_PULS)) {
			modelDialog = new ModifiedPulsRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
			modelDialog = new KinematicWaveRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.MUSKINGUM_CUNGE)) {
			modelDialog = new MuskingumCungeRouteDialog(getProject(), basin, childFiles, false);
		} else if (routeMethod.equals(RouteMethod.NORMAL_DEPTH)) {
			modelDialog = new NormalDepthRouteDialog(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Channel loss/gain editor: CONSTANT and PERCOLATION are the only values with a dialog.
	 */
	static void openBasinSetting(ChannelLossGainComponent basinSetting) {
		if (FrameLocator.isEditorOpen(basinSetting)) return;
		BasinModel basin = CurrentData.getBasin();
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, basinSetting);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (basinSetting.equals(ChannelLossGainComponent.CONSTANT)) {
			modelDialog = new ConstantBasinSettingDialog(getProject(), basin, childFiles, false);
		} else if (basinSetting.equals(ChannelLossGainComponent.PERCOLATION)) {
			modelDialog = new PercolationBasinSettingDialog(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Overload of openErosionMethod for sediment routing; NONE still opens a dialog
	 * (SedimentPanel), so choosing it is not a no-op.
	 */
	static void openErosionMethod(SedimentRouteMethod globalErosion) {
		if (FrameLocator.isEditorOpen(globalErosion)) return;
		BasinModel basin = CurrentData.getBasin();
		if (Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
			Hms.hmsDialogManager().showEditor(basin, globalErosion);
			return;
		}
		ModelDialog modelDialog = null;
		List childFiles = Arrays.asList(CurrentData.getChildFiles());
		if (globalErosion.equals(SedimentRouteMethod.SWAT)) {
			modelDialog = new SwatSedimentDialog(getProject(), basin, childFiles, false);
		} else if (globalErosion.equals(SedimentRouteMethod.NONE)) {
			modelDialog = new SedimentPanel(getProject(), basin, childFiles, false);
		} else if (globalErosion.equals(SedimentRouteMethod.LINEAR_RESERVOIR)) {
			modelDialog = new DiameterPercentTable(getProject(), basin, childFiles, false);
		} else if (globalErosion.equals(SedimentRouteMethod.FISCHER)) {
			modelDialog = new FischerSedimentDialog(getProject(), basin, childFiles, false);
		}
		if (modelDialog != null) {
			ModelDialogListener modelDialogListener = new ModelDialogListener(modelDialog);
			modelDialog.setModelDialogListener(modelDialogListener);
			MainFrameSupport.addModelDialogListener(modelDialogListener);
		}
	}

	/**
	 * Before opening the subbasin characteristics table, checks that the characteristics file
	 * exists in a folder named from the basin name through DataTimeUtil.toFileName; if it is
	 * missing, the user must confirm.
	 */
	static void openSubbasinEditor() {
		BasinModel basin = CurrentData.getBasin();
		String basinPath = basin.getName();
		// Built by string concatenation with File.separator: data directory D, converted basin
		// folder F and file name C give D/F/C on a slash-separated system.
		Path basinManager = Paths.get(DataPaths.getDataDirectory() + File.separator + DataTimeUtil.toFileName(basinPath) + File.separator +
				DataPaths.getCharacteristicsFileName());
		if (!Files.exists(basinManager)) {
			String message = Messages.getString("STPM_Characteristics_Warning");
			String title = Messages.getString("STPM_Characteristics_L");
			String[] buttons = new String[2];
			buttons[0] = Messages.getString("STPM_Characteristics_Continue");
			buttons[1] = Messages.getString("STPM_Characteristics_Cancel");
			Icon icon = null;
			// Cancel, buttons[1], is passed as the initial value, so it starts as the focused
			// choice.
			int answer = JOptionPane.showOptionDialog(Hms.hmsFrame(), message, title,
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, icon, buttons, buttons[1]);
			// Closing the dialog gives CLOSED_OPTION and Cancel gives index 1; both abort, and
			// only Continue (index 0) goes on.
			if (answer == JOptionPane.CLOSED_OPTION || answer == 1) {
				return;
			}
		}
		// A subbasin frame already open for this basin is raised and repainted instead of building
		// a second dialog.
		Frame launchingFrame = FrameLocator.findSubbasinFrame(basinPath);
		if (launchingFrame != null) {
			launchingFrame.toFront();
			launchingFrame.repaint();
			return;
		}
		// The child file names are handed to the new dialog as a set of existing names.
		HashSet existingModels = new HashSet<>(Arrays.asList(CurrentData.getChildFiles()));
		BasinCharacteristicsDialog.builder().setName(basinPath).setComponentType(ElementType.SUBBASIN).setNames(existingModels).build();
	}

	/**
	 * Same as openSubbasinEditor but for reaches, and without the characteristics file check.
	 */
	static void openReachEditor() {
		String basinPath = CurrentData.getBasin().getName();
		Frame launchingFrame = FrameLocator.findReachFrame(basinPath);
		if (launchingFrame != null) {
			launchingFrame.toFront();
			launchingFrame.repaint();
			return;
		}
		HashSet existingModels = new HashSet<>(Arrays.asList(CurrentData.getChildFiles()));
		BasinCharacteristicsDialog.builder().setName(basinPath).setComponentType(ElementType.REACH).setNames(existingModels).build();
	}

	/**
	 * Reads the project from CurrentData on each call, so every dialog gets the project current at
	 * the moment it is opened.
	 */
	private static Project getProject() {
		return CurrentData.getProject();
	}
}
