package hms.gui.met.table;

import java.awt.Dimension;

import javax.swing.JViewport;

class HeaderViewport extends JViewport {
    final SnowParamDialog dialog;

    HeaderViewport(final SnowParamDialog dialog) {
        super();
        this.dialog = dialog;
    }
    /**
     *
     * @return a new dimension object that takes the wrapping of the
     * column headers into account
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // The height is doubled and the width kept, e.g. a 20 px header becomes 40 px, room for a
        // second line of title text.
        int currentHeight = (int)size.getHeight();
        //will allow header to wrap into 2nd line
        size.height = currentHeight * 2;
        return size;
    }
}
