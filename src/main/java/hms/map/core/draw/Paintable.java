package hms.map.core.draw;

import java.awt.Graphics;

/** Something the map view draws on top of its layers when it paints. */
public interface Paintable {

    void paint(Graphics g);
}
