/*
 * A JViewport used as a table column header that reports twice the normal preferred height, for
 * example 40 pixels where the default would be 20.
 */
package hms.gui.basin.discretization;

import java.awt.Dimension;

import javax.swing.JViewport;

class ScaledHeightViewport extends JViewport {

    final ComputationTabs owner;

    ScaledHeightViewport(final ComputationTabs owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        dim.height = (int) (dim.getHeight() * 2);
        return dim;
    }
}
