// STAND-IN for an outside plotting class (hec.gfx2d.PlotLayout), written from the project's own
// calls: the plot areas of a graph, stacked top to bottom, and whether a legend is shown.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a graph: viewports with relative heights.
 */
public class PlotLayout {

    private final List<ViewportLayout> viewports = new ArrayList<>();
    private boolean hasLegend = true;
    private boolean hasToolbar;

    /** Adds a plot area whose height is in proportion to weight. */
    public ViewportLayout addViewport(double weight) {
        ViewportLayout viewport = new ViewportLayout(weight);
        viewports.add(viewport);
        return viewport;
    }

    public int getViewportCount() {
        return viewports.size();
    }

    public List<ViewportLayout> getViewports() {
        return viewports;
    }

    public void setHasLegend(boolean hasLegend) {
        this.hasLegend = hasLegend;
    }

    public boolean hasLegend() {
        return hasLegend;
    }

    /** Kept for the callers; the stand-in draws no toolbar. */
    public void setHasToolbar(boolean hasToolbar) {
        this.hasToolbar = hasToolbar;
    }
}
