/*
 * Creates AnimationSettings from fixed defaults: 24 frames per second, a value range of 0 to 1,
 * the INC_PRECIP variable and a sample count of 4. The color scale field is passed but not stored
 * by the constructor, so the settings build one on first use.
 */
package hms.map.spatial.animation;

import hms.map.color.ColorScale;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

/**
 * Constructs AnimationSettings from default values.
 */
public class AnimationSettingsBuilder {

    private int frameRate = 24;
    private double maxValue = 1.0;
    private double minValue = 0.0;
    private SpatialVariable variable = new SpatialVariable(SpatialVariableType.INC_PRECIP);
    private ColorScale colorManager;
    private int sampleCount = 4;
    private int sampleRate = 250000000;

    /**
     * Builds and returns animation settings from the current values.
     */
    public AnimationSettings build() {
        return new AnimationSettings(frameRate, maxValue, minValue, variable, colorManager, sampleCount, sampleRate);
    }

}
