// STAND-IN for an outside plotting class (hec.gfx2d.ViewportLayout), written from the project's
// own calls: one plot area of a layout, with curves on a left (Y1) or right (Y2) axis.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The curves of one plot area and the names and labels of its axes ("Y1", "Y2").
 */
public class ViewportLayout {

    /** A curve placed on an axis. */
    public static final class Curve {
        public final String axis;
        public final TimeSeriesDataSet data;
        public final G2dLineProperties style;

        Curve(String axis, TimeSeriesDataSet data, G2dLineProperties style) {
            this.axis = axis;
            this.data = data;
            this.style = style == null ? new G2dLineProperties() : style;
        }
    }

    private final double weight;
    private final List<Curve> curves = new ArrayList<>();
    private final Map<String, String> axisNames = new HashMap<>();
    private final Map<String, String> axisLabels = new HashMap<>();

    ViewportLayout(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void addCurve(String axis, TimeSeriesDataSet data, G2dLineProperties style) {
        curves.add(new Curve(axis, data, style));
    }

    public void setAxisName(String axis, String name) {
        axisNames.put(axis, name);
    }

    public void setAxisLabel(String axis, String label) {
        axisLabels.put(axis, label);
    }

    public String getAxisLabel(String axis) {
        String label = axisLabels.get(axis);
        return label != null ? label : axisNames.getOrDefault(axis, "");
    }

    public List<Curve> getCurves() {
        return curves;
    }
}
