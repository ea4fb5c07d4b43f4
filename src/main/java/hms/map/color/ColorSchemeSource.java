/*
 * Builds the catalogue of named color schemes, each an ordered list of anchor colors running from
 * the low to the high end of a ramp. Each call to getSchemes makes a fresh map, so callers share
 * nothing, and the map's order is the order in which the schemes are offered.
 */
package hms.map.color;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The named color schemes of the map's raster and results symbology, each as its anchor colors
 * from the low to the high end (the names the animation settings give their variables).
 */
public class ColorSchemeSource {

    /** The schemes by name, in the order they are offered. */
    public Map<String, List<Color>> getSchemes() {
        // A LinkedHashMap keeps insertion order, so moving a put line moves that scheme in the
        // offered order; putting a name twice would keep its first position but replace its
        // colors.
        Map<String, List<Color>> schemes = new LinkedHashMap<>();
        // List.of gives unmodifiable lists, so a caller cannot change a scheme's anchors; this is
        // one of the two-anchor schemes.
        schemes.put("Gray Scale", List.of(Color.WHITE, Color.BLACK));
        // These two anchors are the same LOW and HIGH colors that ColorScale.colorOf always blends
        // between.
        schemes.put("Default Depth", List.of(new Color(222, 235, 247), new Color(8, 48, 107)));
        schemes.put("Default Velocity", List.of(new Color(255, 255, 204), new Color(253, 141, 60),
                new Color(189, 0, 38)));
        schemes.put("Water Surface Elevation", List.of(new Color(0, 0, 255), new Color(0, 255, 255),
                new Color(0, 255, 0), new Color(255, 255, 0), new Color(255, 0, 0)));
        schemes.put("Temperature - Spring,Fall", List.of(new Color(49, 54, 149), new Color(255, 255, 191),
                new Color(165, 0, 38)));
        schemes.put("Diverging RedBlue", List.of(new Color(103, 0, 31), new Color(247, 247, 247),
                new Color(5, 48, 97)));
        schemes.put("Default Bed Change", List.of(new Color(140, 81, 10), new Color(245, 245, 245),
                new Color(1, 102, 94)));
        schemes.put("Sequential PurpleBlueGreen", List.of(new Color(255, 247, 251), new Color(103, 169, 207),
                new Color(1, 70, 54)));
        schemes.put("Sequential YellowGreenBlue", List.of(new Color(255, 255, 217), new Color(65, 182, 196),
                new Color(8, 29, 88)));
        schemes.put("Sequential YellowOrangeRed", List.of(new Color(255, 255, 204), new Color(253, 141, 60),
                new Color(128, 0, 38)));
        schemes.put("Sequential YellowOrangeBrown", List.of(new Color(255, 255, 229), new Color(254, 153, 41),
                new Color(102, 37, 6)));
        // With eight anchors this is the longest list here; the others have two, three or five.
        schemes.put("Precipitation NWS Radar", List.of(new Color(4, 233, 231), new Color(1, 159, 244),
                new Color(2, 253, 2), new Color(253, 248, 2), new Color(253, 149, 0), new Color(253, 0, 0),
                new Color(188, 0, 0), new Color(248, 0, 253)));
        schemes.put("Continuum Spectral", List.of(new Color(158, 1, 66), new Color(253, 174, 97),
                new Color(255, 255, 191), new Color(171, 221, 164), new Color(94, 79, 162)));
        schemes.put("Continuum Plasma", List.of(new Color(13, 8, 135), new Color(204, 71, 120),
                new Color(240, 249, 33)));
        return schemes;
    }
}
