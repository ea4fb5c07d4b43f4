/*
 * Editable row for one subbasin with a structured discretization. It copies the file path,
 * projection code and cell size at construction, and lets the table change projection and cell
 * size with property-change events. It reports which of these differ from the subbasin's current
 * discretization. On save it replaces that discretization with a new one built from the row's
 * values, and the path is shown but cannot be changed through this class.
 */
package hms.gui.basin.discretization;

import hms.gui.diameter.DiscretizationItem;
import hms.gui.combo.UtmZoneComboBox;
import hms.model.BasinChangeListener;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.StructuredDiscretization;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.util.logging.Logger;

public class StructuredBasinRow implements DiscretizationItem {
    private static final Logger logger = Logger.getLogger(StructuredBasinRow.class.getName());
    private final Subbasin2 basin;
    private final String path;
    private int epsg;
    private double cellSize;
    final PropertyChangeSupport changeSupport;
    private final BasinChangeListener dataListener;

    /**
     * The subbasin must already hold a StructuredDiscretization; any other kind fails the cast
     * with ClassCastException.
     */
    public StructuredBasinRow(Subbasin2 basin) {
        this.basin = basin;
        StructuredDiscretization structured = (StructuredDiscretization) basin.getDiscretization();
        path = structured.getPath();
        epsg = structured.getProjection();
        cellSize = structured.getCellSize();
        changeSupport = new PropertyChangeSupport(this);
        dataListener = new StructuredBasinRowListener(this, basin);
    }

    @Override
    public String getName() {
        return basin.getName();
    }

    public String getPath() {
        return path;
    }

    /**
     * Projection is stored as an EPSG code and converted to and from zone-name text by
     * UtmZoneComboBox, the same component the table uses as this column's editor.
     */
    public String getEpsgText() {
        return UtmZoneComboBox.epsgToZoneName(epsg);
    }

    public void setEpsg(String epsgText) {
        setEpsgCode(UtmZoneComboBox.parseEpsgCode(epsgText));
    }

    private void setEpsgCode(int epsgCode) {
        int previous = this.epsg;
        this.epsg = epsgCode;
        changeSupport.firePropertyChange("epsg", previous, epsgCode);
    }

    /**
     * If the subbasin's discretization is no longer structured, the row counts as changed, so the
     * cell stays marked until save installs a structured one again.
     */
    public boolean isEpsgChanged() {
        Discretization discretization = basin.getDiscretization();
        if (discretization instanceof StructuredDiscretization) {
            StructuredDiscretization structured = (StructuredDiscretization) discretization;
            return epsg != structured.getProjection();
        }
        return true;
    }

    /**
     * Pattern "#" shows a whole number using DecimalFormat's default half-even rounding: 30.6
     * shows as "31" and 30.5 as "30".
     */
    public String getCellSizeText() {
        return new DecimalFormat("#").format(cellSize);
    }

    /**
     * Text that is not a number throws NumberFormatException before any state changes;
     * StructuredBasinTableModel catches it.
     */
    public void setCellSize(String cellSizeText) {
        setCellSizeValue(Double.parseDouble(cellSizeText));
    }

    private void setCellSizeValue(double cellSizeValue) {
        double previous = this.cellSize;
        this.cellSize = cellSizeValue;
        changeSupport.firePropertyChange("cellSize", previous, this.cellSize);
    }

    /**
     * Uses exact double comparison, so an edit from 30.0 to 30.2 is flagged even though both
     * values display as "30".
     */
    public boolean isCellSizeChanged() {
        Discretization discretization = basin.getDiscretization();
        if (discretization instanceof StructuredDiscretization) {
            StructuredDiscretization structured = (StructuredDiscretization) discretization;
            return cellSize != structured.getCellSize();
        }
        return true;
    }

    @Override
    public void save() {
        StructuredDiscretization structured = StructuredDiscretization.builder()
                .setPath(path)
                .setCellSize(cellSize)
                .setProjection(epsg)
                .build();
        basin.setDiscretization(structured);
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
