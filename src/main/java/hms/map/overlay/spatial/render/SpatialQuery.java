package hms.map.overlay.spatial.render;

import hms.map.color.ColorScale;

/** How result frames are colored: the color scale and the value range of the settings. */
public class SpatialQuery {

    final ColorScale colors;

    final double minimum;

    final double maximum;

    public SpatialQuery(ColorScale colors, double minimum, double maximum) {
        this.colors = colors;
        this.minimum = minimum;
        this.maximum = maximum;
    }
}
