/*
 * Sets up a basin table editor for the gridded dynamic surface. configureColumns titles the table
 * and gives the subbasin, surface-store and infiltration-method columns a wrapping renderer. It
 * gives the initial-surface column a right-aligned editor and renderer, then attaches combo-box
 * editors to the infiltration-method and surface-store columns. Columns are found by their
 * localized header text, so these keys must match the ones the table model uses for its headers.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.ColumnStyler;
import hms.gui.combo.BoundaryCombo;
import hms.gui.combo.DataSourceCombo;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.model.data.GridType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;

/**
 * Table for editing the gridded dynamic surface of subbasins.
 */
public class GriddedSurfaceEditor extends BasinTableEditor {
    private static final Logger LOG = Logger.getLogger(GriddedSurfaceEditor.class.getName());
    /**
     * Created in configureColumns with the storage-capacity grid type; dispose releases it after
     * the base class has been disposed.
     */
    private DataSourceCombo surfaceStore;

    GriddedSurfaceEditor(final BasinEditorContext baseCtx) {
        super(baseCtx);
    }

    @Override
    void configureColumns() {
        setName(Messages.get("Global_GriddedDynamicSurface_Title"));
        configureSubbasinColumns();
        configureInitialSurfaceColumn();
        ColumnStyler.style(this);

        var infBox = new BoundaryCombo();
        surfaceStore = new DataSourceCombo(GridType.STORAGE_CAPACITY);

        var methCol = getColumn(Messages.get("USD_InfiltrationMethod_L"));
        methCol.setCellEditor(new CellEditor(infBox));

        var storeCol = getColumn(Messages.get("Global_GriddedDynamicSurface_SurfaceStore"));
        storeCol.setCellEditor(new CellEditor(surfaceStore));
    }

    private void configureInitialSurfaceColumn() {
        // A one-name list, so the loop applies one shared right-aligned wrapping renderer and a
        // new right-aligned editor to each named column.
        var surfCols = new ArrayList<>(List.of(Messages.get("Global_DynamicSurface_InitialSurface")));
        var cr = new AlignedCellRenderer();
        cr.setWrapText(true);
        cr.setHorizontalAlignment(SwingConstants.RIGHT);

        surfCols.forEach(colName -> {
            var c = getColumn(colName);
            var fieldRenderer = new CellEditorFactory();
            fieldRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
            c.setCellEditor(new CellEditor(fieldRenderer));
            c.setCellRenderer(cr);
        });

    }// end method


    private void configureSubbasinColumns(){
        var cols = new ArrayList<>(Arrays.asList(Messages.get("Global_DynamicSurface_Subbasin"),
            Messages.get("Global_GriddedDynamicSurface_SurfaceStore"),
            Messages.get("USD_InfiltrationMethod_L")));


        var cr = new AlignedCellRenderer();
        cr.setWrapText(true);

        cols.forEach((element) -> {
            // A header missing from the table is logged at SEVERE and skipped, so the remaining
            // columns are still configured.
            try {
                var c = getColumn(element);
                c.setCellRenderer(cr);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        });
    }


    @Override
    public void dispose() {
        super.dispose();
        surfaceStore.dispose();
    }

}// end class
