/*
 * Receives one depth per duration in minutes; FrequencyDepthSeries implements it.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecDouble;

public interface DepthSink {
    void setDepth(int duration, HecDouble depth);
}
