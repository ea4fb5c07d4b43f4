/*
 * Holds the parameters of a spatial results animation: value range, frame rate, variable, time
 * range, sampling values, loop flag and a color scale. The color scale is built lazily from a
 * per-project XML file plus scheme and scale names chosen by variable type, and is discarded when
 * the variable changes. Min value, max value, frame rate and loop flag round-trip through a text
 * file of Key:value lines. Static helpers build paths inside the active project's directory and
 * map each variable type to scheme and scale names.
 */
package hms.map.spatial.animation;

import hms.util.DataTimeUtil;
import hms.map.color.ColorRamp;
import hms.map.color.ColorScale;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.Project;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnimationSettings {

    private int frameRate;
    /**
     * These initial values are always replaced by the only constructor, so the builder's values
     * win.
     */
    private double maxValue = 50;
    private double minValue = 0;
    private SpatialVariable variable = new SpatialVariable();
    private ColorScale colorManager;
    private int sampleCount;
    private int sampleRate;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private int stepCount;
    /**
     * Not set by the constructor, so new settings start looping until setLoopPlay or loadSettings
     * changes it.
     */
    private boolean loopPlay = true;

    /**
     * Package-private constructor used by AnimationSettingsBuilder. The color
     * manager argument is not stored; it is created lazily.
     */
    AnimationSettings(int frameRate, double maxValue, double minValue, SpatialVariable typ, ColorScale colorManager, int sampleCount, int sampleRate) {
        // startTime, endTime and stepCount stay null and zero until setTimeRange is called.
        this.frameRate = frameRate;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.variable = typ;
        this.sampleCount = sampleCount;
        this.sampleRate = sampleRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public ZonedDateTime getEndTime() {
        return endTime;
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * Lazy instantiates the color manager and returns it.
     */
    public ColorScale getColorManager() {
        // createColorManager leaves the field null when there is no active run or project, so this
        // can return null and will retry on the next call.
        if (colorManager == null) {
            createColorManager();
        }

        return colorManager;
    }

    private void createColorManager() {
        if (ModelRegistry.getActiveRun() != null && ModelRegistry.getActiveProject() != null) {
            // The XML path is keyed by the variable type's enum name; the scheme and scale come
            // from the static lookups below, at alpha 0.5.
            colorManager = ColorRamp.fromFile("SpatialResultsColorManager", getXmlFilePath(variable.getType().name()))
                    .scheme(getColorScheme(getVariable())).scale(getColorScaleName(getVariable())).alpha(0.5).build();
        }
    }

    /**
     * For a project named Basin and type INC_PRECIP this yields Basin_INC_PRECIP.xml inside the
     * project directory, or null with no active project.
     */
    public static String getXmlFilePath(String simVar) {
         return AnimationSettings.buildFilePath(simVar, "xml");
    }

    public static String getAnimationFilePath(){
        // A null variable leaves just the project name, giving a path like Basin.animation.
        return AnimationSettings.buildFilePath(null, "animation");
    }

    public static String buildFilePath(String simVar, String extension){
        // name and folder of one project, read once: a project switch on another thread changes both
        Project project = ModelRegistry.getActiveProject();
        if (project == null) {
            return null;
        }

        String filePrefix = project.getName();

        // Only a non-null variable adds the underscore suffix.
        if (simVar != null) {
            filePrefix += "_" + simVar;
        }

        String filePath = filePrefix + "." + extension;

        return DataTimeUtil.combine(project.projectDirectory(), filePath);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setVariable(SpatialVariableType variable) {
        this.variable = new SpatialVariable(variable);
        // Clearing the cached scale makes the next getColorManager build one for the new variable.
        this.colorManager = null;
    }

    public boolean isLoopPlay() {
        return loopPlay;
    }

    public SpatialVariableType getVariable() {
        return variable.getType();
    }



    /**
     * The times and step count are read back by the renderer when a render is submitted.
     */
    public void setTimeRange(ZonedDateTime start, ZonedDateTime end, int stepCount) {
        this.startTime = start;
        this.endTime = end;
        this.stepCount = stepCount;
    }



    /**
     * An explicitly set scale is kept until the next setVariable clears it.
     */
    public void setColorManager(ColorScale colorManager) {
        this.colorManager = colorManager;
    }


    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    /**
     * Loads animation settings from the given file.
     */
    public void loadSettings(String file) {
        // Only lines that split into exactly two parts on a colon are used, and unknown keys are
        // ignored; for example MinValue:2.5 sets minValue to 2.5, while a:b:c is skipped. A
        // missing file is logged as an IOException. A bad number throws NumberFormatException to
        // the caller, and earlier lines stay applied.
        try (BufferedReader in = new BufferedReader(new FileReader(file));) {
            String line;


            while (((line = in.readLine()) != null)) {
                String[] keys = line.split(":");
                if (keys.length != 2) {
                    continue;
                }
                if (keys[0].equals("MinValue")) {
                    this.minValue = Double.parseDouble(keys[1]);
                } else if (keys[0].equals("MaxValue")) {
                    this.maxValue = Double.parseDouble(keys[1]);
                } else if (keys[0].equals("FrameRate")) {
                    this.frameRate = Integer.parseInt(keys[1]);
                } else if (keys[0].equals("LoopPlay")) {
                    // parseBoolean yields true only for the text true in any letter case; anything
                    // else sets false.
                    this.loopPlay = Boolean.parseBoolean(keys[1]);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(AnimationSettings.class.getName()).log(Level.WARNING, "Unable to load animation settings.", ex);
        }
    }

    /**
     * Saves current animation settings to the given file.
     */
    public void saveSettings(String filePath) {
        // Writes the four keys loadSettings reads, so saving then loading restores min, max, frame
        // rate and loop flag. The file is created or overwritten, and failure to open it is
        // logged.
        try (PrintWriter out = new PrintWriter(new File(filePath));) {
            out.println("MinValue:" + minValue);
            out.println("MaxValue:" + maxValue);
            out.println("FrameRate:" + frameRate);
            out.println("LoopPlay:" + loopPlay);
        } catch (IOException ex) {
            Logger.getLogger(AnimationSettings.class.getName()).log(Level.WARNING, "Unable to save animation settings.", ex);
        }
    }

    /**
     * Returns the color scheme name for the given simulation variable.
     */
    public static String getColorScheme(SpatialVariableType variable) {
        // Switching on a null variable throws NullPointerException; every type not listed falls
        // through to Gray Scale.
        switch (variable) {

            case INC_EXCESS:
            case CUM_EXCESS:
            case HEAT_DEFICIT:
            case SWE:
            case SNOW_DEPTH:
            case LIQUID_WATER_CONTENT:
            case HYDRAULIC_DEPTH:
                return "Default Depth";
            case AVERAGE_CELL_VELOCITY:
                return "Default Velocity";
            case WATER_SURFACE_ELEVATION:
                return "Water Surface Elevation";
            case SURFACE_TEMPERATURE:
            case PACK_TEMPERATURE:
                return "Temperature - Spring,Fall";
            case COLD_CONTENT:
                return "Diverging RedBlue";
            case BED_CHANGE:
            case CLAY_BED_CHANGE:
            case SILT_BED_CHANGE:
            case SAND_BED_CHANGE:
            case GRAVEL_BED_CHANGE:
                return "Default Bed Change";
            case COLD_CONTENT_ATI:
                return "Sequential PurpleBlueGreen";
            case CUM_LOSS:
            case INC_LOSS:
                return "Sequential YellowGreenBlue";
            case CUM_PRECIP:
            case INC_PRECIP:
                return "Precipitation NWS Radar";
            case FACE_VELOCITY:
                return "Continuum Spectral";
            case MELT_RATE_ATI:
            case ATI:
                return "Sequential YellowOrangeRed";
            case PACK_ENERGY:
                return "Continuum Plasma";
            case SEDIMENT_CONCENTRATION:
            case CLAY_SEDIMENT_CONCENTRATION:
            case SILT_SEDIMENT_CONCENTRATION:
            case SAND_SEDIMENT_CONCENTRATION:
            case GRAVEL_SEDIMENT_CONCENTRATION:
                return "Sequential YellowOrangeBrown";
        }
        return "Gray Scale";
    }

    /**
     * Returns the color scale name for the given simulation variable.
     */
    public static String getColorScaleName(SpatialVariableType variable) {
        // Types not listed, including the temperature, velocity and loss types, fall through to
        // Linear, as do the first six cases.
        switch (variable) {
            case INC_EXCESS:
            case CUM_EXCESS:
            case HEAT_DEFICIT:
            case SWE:
            case SNOW_DEPTH:
            case LIQUID_WATER_CONTENT:
                return "Linear";

            case HYDRAULIC_DEPTH:
                return "Default Depth Scale";

            case AVERAGE_CELL_VELOCITY:
                return "Default Velocity Scale";
            case WATER_SURFACE_ELEVATION:
                return "Default Water Surface Elevation Scale";
            case BED_CHANGE:
            case CLAY_BED_CHANGE:
            case SILT_BED_CHANGE:
            case SAND_BED_CHANGE:
            case GRAVEL_BED_CHANGE:
                return "Default Bed Change Scale";
            case CUM_PRECIP:
            case INC_PRECIP:
                return "Precipitation NWS Radar";

            case SEDIMENT_CONCENTRATION:
            case CLAY_SEDIMENT_CONCENTRATION:
            case SILT_SEDIMENT_CONCENTRATION:
            case SAND_SEDIMENT_CONCENTRATION:
            case GRAVEL_SEDIMENT_CONCENTRATION:
                return "Default Sediment Concentration Scale";
        }

        return "Linear";
    }
}
