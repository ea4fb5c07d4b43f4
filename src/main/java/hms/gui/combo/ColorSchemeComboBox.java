package hms.gui.combo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Combo box of named color schemes, each item drawn as its color ramp beside its name. A scheme is
 * its anchor colors from low to high; getColors spreads the selected scheme over a number of
 * classes by linear interpolation between the anchors.
 */
public class ColorSchemeComboBox extends JComboBox<String> {

    private final Map<String, Color[]> schemes = new LinkedHashMap<>();

    public ColorSchemeComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                Color[] colors = value == null ? null : schemes.get(value.toString());
                label.setIcon(colors == null ? null : new RampIcon(colors));
                return label;
            }
        });
    }

    /** Adds a scheme under its name; the first added is selected. */
    public void addScheme(String name, Color[] colors) {
        schemes.put(name, colors.clone());
        addItem(name);
    }

    public String getSelectedSchemeName() {
        Object selected = getSelectedItem();
        return selected == null ? null : selected.toString();
    }

    public void setSelectedScheme(String name) {
        setSelectedItem(name);
    }

    /** The selected scheme's colors for the given number of classes, low to high. */
    public List<Color> getColors(int classes) {
        List<Color> result = new ArrayList<>();
        Color[] anchors = schemes.get(getSelectedSchemeName());
        if (anchors == null || anchors.length == 0) {
            return result;
        }
        for (int i = 0; i < classes; i++) {
            double t = classes == 1 ? 0.0 : (double) i / (classes - 1);
            result.add(colorAt(anchors, t));
        }
        return result;
    }

    /** The color at fraction t (0 to 1) along the anchors. */
    static Color colorAt(Color[] anchors, double t) {
        if (anchors.length == 1) {
            return anchors[0];
        }
        double position = t * (anchors.length - 1);
        int low = Math.min((int) Math.floor(position), anchors.length - 2);
        double f = position - low;
        Color a = anchors[low];
        Color b = anchors[low + 1];
        return new Color((int) Math.round(a.getRed() + f * (b.getRed() - a.getRed())),
                (int) Math.round(a.getGreen() + f * (b.getGreen() - a.getGreen())),
                (int) Math.round(a.getBlue() + f * (b.getBlue() - a.getBlue())));
    }

    /** A small horizontal ramp of a scheme's colors. */
    private static final class RampIcon implements Icon {

        private final Color[] colors;

        RampIcon(Color[] colors) {
            this.colors = colors;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            for (int i = 0; i < getIconWidth(); i++) {
                g.setColor(colorAt(colors, (double) i / (getIconWidth() - 1)));
                g.drawLine(x + i, y, x + i, y + getIconHeight() - 1);
            }
        }

        @Override
        public int getIconWidth() {
            return 60;
        }

        @Override
        public int getIconHeight() {
            return 12;
        }
    }
}
