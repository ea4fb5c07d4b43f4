// STAND-IN for an outside plotting class (hec.gfx2d.G2dPanel), written from the project's own
// calls: a Swing panel with a title, one plot area per viewport of a PlotLayout, and a legend. It
// draws simple line plots of the curves it is given and prints itself fitted to the page.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A graph of time series curves.
 */
public class G2dPanel extends JPanel implements Printable {

    /** The title line of a graph. */
    public static class TitlePanel extends JPanel {
        private final JLabel label = new JLabel("", SwingConstants.CENTER);

        TitlePanel() {
            super(new BorderLayout());
            setOpaque(false);
            add(label, BorderLayout.CENTER);
            setFontSizes(14, 10, 14, 18);
        }

        /** The first size is the one used; the others bound it in the original and are kept for the callers. */
        public void setFontSizes(int size, int minimum, int normal, int maximum) {
            label.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        }

        JLabel label() {
            return label;
        }

        void setText(String text) {
            label.setText(text == null ? "" : text);
        }
    }

    private final TitlePanel titlePanel = new TitlePanel();
    private final JPanel legendPanel = new JPanel();
    private final JPanel plotArea = new JPanel(new GridBagLayout());
    private final List<ViewportLayout.Curve> plotObjects = new ArrayList<>();
    private int labelFontSize = 12;
    private int ticFontSize = 10;
    private boolean ignorePopupPlotEvents;

    public G2dPanel() {
        super(new BorderLayout());
        setBackground(Color.WHITE);
        plotArea.setOpaque(false);
        legendPanel.setOpaque(false);
        legendPanel.setLayout(new BoxLayout(legendPanel, BoxLayout.Y_AXIS));
        add(titlePanel, BorderLayout.NORTH);
        add(plotArea, BorderLayout.CENTER);
        add(legendPanel, BorderLayout.SOUTH);
    }

    /** Replaces the plot areas and legend with those of the layout. */
    public void buildComponents(PlotLayout layout) {
        plotArea.removeAll();
        legendPanel.removeAll();
        plotObjects.clear();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        int row = 0;
        for (ViewportLayout viewport : layout.getViewports()) {
            c.gridy = row++;
            c.weighty = viewport.getWeight();
            plotArea.add(new G2dComponent(viewport, this), c);
            for (ViewportLayout.Curve curve : viewport.getCurves()) {
                plotObjects.add(curve);
                JLabel entry = new JLabel(curve.data == null ? "" : curve.data.getName());
                entry.setForeground(curve.style.getLineColor());
                legendPanel.add(entry);
            }
        }
        legendPanel.setVisible(layout.hasLegend());
        revalidate();
    }

    // {min, max} of the times of every curve, or null when there are none
    double[] timeRange() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (ViewportLayout.Curve c : plotObjects) {
            if (c.data != null && c.data._timeSeries != null && c.data._timeSeries.times != null) {
                for (int t : c.data._timeSeries.times) {
                    min = Math.min(min, t);
                    max = Math.max(max, t);
                }
            }
        }
        return min > max ? null : new double[] {min, max};
    }

    public void setTitle(String title) {
        titlePanel.setText(title);
    }

    public TitlePanel getTitlePanel() {
        return titlePanel;
    }

    public JPanel getLegendPanel() {
        return legendPanel;
    }

    /** The curves drawn. */
    public List<ViewportLayout.Curve> getPlotObjects() {
        return plotObjects;
    }

    /** The first size is the one used for axis labels. */
    public void setLabelFontSizes(int size, int minimum, int normal, int maximum) {
        this.labelFontSize = size;
    }

    /** The first size is the one used for scale numbers. */
    public void setTicFontSizes(int size, int minimum, int normal, int maximum) {
        this.ticFontSize = size;
    }

    int getLabelFontSize() {
        return labelFontSize;
    }

    int getTicFontSize() {
        return ticFontSize;
    }

    /** Kept for the callers; the stand-in has no popup menu. */
    public void setIgnorePopupPlotEvents(boolean ignore) {
        this.ignorePopupPlotEvents = ignore;
    }

    /** Lays out and redraws the graph. */
    public void paintGfx() {
        revalidate();
        repaint();
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            double w = Math.max(getWidth(), 1);
            double h = Math.max(getHeight(), 1);
            double scale = Math.min(pageFormat.getImageableWidth() / w, pageFormat.getImageableHeight() / h);
            g.scale(scale, scale);
            printAll(g);
        }
        finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }
}
