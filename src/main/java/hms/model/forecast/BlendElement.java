package hms.model.forecast;

import hec.heclib.util.HecTime;
import hms.model.basin.blend.BlendType;

/**
 * One element of a forecast's blending as the blend editor shows it: its blend type, whether it
 * is in use, the taper time (end of a linear taper) and the blend time the computed flow takes
 * over at (the second value; the step time of a step blend).
 */
public interface BlendElement
{
	String getName();

	BlendType getBlendType();

	boolean isEnabled();

	HecTime getTaper();

	HecTime getMissing();
}
