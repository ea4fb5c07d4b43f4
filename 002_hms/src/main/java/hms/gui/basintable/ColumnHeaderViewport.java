/*
 * Column header viewport whose preferred height is a fixed multiple of the default.
 */
package hms.gui.basintable;

import hms.model.element.ElementType;

import java.awt.Dimension;

import javax.swing.JViewport;

class ColumnHeaderViewport extends JViewport {
    final ElementType basinType;
    final BasinCharacteristicsDialog owner;

    ColumnHeaderViewport(BasinCharacteristicsDialog owner, ElementType elementType) {
        super();
        this.owner = owner;
        this.basinType = elementType;

    }

    /**
     * The int height is multiplied as a double and truncated: a 20 px header becomes 55 px for
     * subbasins and 40 px otherwise, and 18 px becomes 49 (49.5 truncated).
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (basinType.equals(ElementType.SUBBASIN))
            d.height *= 2.75;
        else
            d.height *= 2;
        return d;
    }
}
