package hms.gui.results;

import hec.gfx2d.G2dLineProperties;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Line styles for the curves of a result graph, keyed by parameter slot. Each slot numbers its
 * curves, so successive curves in one viewport get well separated colors; period-cumulative
 * series (DSS type PER-CUM) are drawn as steps.
 */
public class CurveStyleFactory {

    private final Map<Integer, Integer> slotCounts = new HashMap<Integer, Integer>();

    public CurveStyleFactory() {
    }

    /** Style for the next curve of the slot. */
    public synchronized G2dLineProperties getStyle(String seriesType, int slot) {
        Integer count = slotCounts.get(slot);
        int n = count == null ? 0 : count.intValue();
        slotCounts.put(slot, n + 1);
        G2dLineProperties props = new G2dLineProperties();
        props.setLineWidth(2f);
        props.setDrawLine(true);
        props.setDrawPoints(false);
        // Hues step by the golden ratio, so neighbouring curves of a slot stay far apart.
        props.setLineColor(Color.getHSBColor((n * 0.618034f) % 1f, 0.85f, 0.8f));
        if (seriesType != null && seriesType.toUpperCase().startsWith("PER-CUM")) {
            props.setLineStepStyle(1);
        }
        return props;
    }

    public G2dLineProperties createStyle(String seriesType, int slot) {
        return getStyle(seriesType, slot);
    }
}
