package hms.gui.editor;

import hms.Messages;
import hms.ModelEvent;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinListener;
import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

import java.awt.Font;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Base class for editor panels that show the basin name and the element name.
 */
public abstract class BasinElementPanel extends AbstractEditorPanel {

    /**
     * These fields are package visible so the name listeners in this package can update the
     * labels.
     */
    JLabel basinNameLabel;
    JLabel basinValueLabel;

    JLabel elementNameLabel;
    JLabel elementValueLabel;

    /**
     * basin holds the element passed in, and basinData holds the basin model.
     */
    private final transient BasinElement4 basin;
    private final transient Basin basinData;

    private final transient BasinListener basinNameListener;
    private final transient BasinAdapter elementNameListener;

    public BasinElementPanel(Subbasin2 basin, Basin basinData) {
        this.basin = basin;
        this.basinData = basinData;

        Font baseFont = getFont();
        Font boldFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize());

        basinNameLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        basinNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        basinNameLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        basinNameLabel.setFont(boldFont);

        basinValueLabel = new JLabel(basinData.name());
        basinValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        basinValueLabel.setFont(boldFont);

        elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
        elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        elementNameLabel.setFont(boldFont);

        elementValueLabel = new JLabel(basin.getName());
        elementValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        elementValueLabel.setFont(boldFont);

        // Both listeners are registered as soon as the panel is built. They stay attached until
        // dispose.
        basinNameListener = new BasinNameListener(this, basinData);
        elementNameListener = new ElementNameListener(this, basin);
    }

    public BasinElement4 getBasin() {
        return basin;
    }

    public Basin getBasinData() {
        return basinData;
    }

    /**
     * Empty implementation; editors that provide data fields that can be
     * refreshed (updated) override it.
     */
    @Override
    public void refresh() {
        // Do nothing
    }

    /**
     * Empty implementation; editors that are affected by a model event
     * override it.
     *
     * @param event The model event.
     * @return If the panel was modified a {@code true} value should be returned. Otherwise
     * an {@code false} value should be returned.
     */
    @Override
    public boolean handleModelEvent(ModelEvent event) {
        return false;
    }

    @Override
    public void dispose() {
        // Null-tolerant detach. The final fields are not cleared, so a second call detaches again.
        Optional.ofNullable(basinNameListener).ifPresent(BasinListener::detach);
        Optional.ofNullable(elementNameListener).ifPresent(BasinAdapter::detach);
    }

}
