/*
 * Column header viewport that reports twice its normal preferred height, so a 20-pixel header is
 * laid out 40 pixels tall by the scroll pane.
 */
package hms.gui.datasource;

import java.awt.Dimension;

import javax.swing.JViewport;

class HeaderViewport extends JViewport {

    final DataSourceDialog dialog;
    
    HeaderViewport(DataSourceDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Double the header height
        d.height *= 2;
        return d;
    }
    
}
